/*
 * Runs an action that needs runtime permissions, using XXPermissions. If every permission in the
 * array is already granted, the action runs at once. Otherwise a PermissionDialog explains why,
 * and only its confirm button shows a PermissionPopDialog with the same message and starts the
 * system request. The pop dialog is dismissed in both result callbacks. If the user cancels the
 * first dialog, neither the request nor the action happens.
 */
package com.renlalio.baselibrary.utils.permission

import android.content.Context
import android.widget.Toast
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

object PermissionUtils {

    fun askPermission(
        context: Context,
        msg: String,
        permission: Array<String>,
        method: () -> Unit
    ) {
        if (XXPermissions.isGranted(context, permission)) {
            method.invoke()
        } else {
                val dialog = PermissionDialog(context) {
                    val popDialog = PermissionPopDialog(context)
                    popDialog.setMsg(msg).show()
                    XXPermissions.with(context).permission(permission)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                                if (popDialog.isShowing) {
                                    popDialog.dismiss()
                                }
                                // The action runs only if allGranted is true and a fresh check of
                                // the reported permissions also passes, so a partial grant does
                                // nothing.
                                if (allGranted && XXPermissions.isGranted(context, permissions)) {
                                    method.invoke()
                                }
                            }
                            override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                                if (popDialog.isShowing) {
                                    popDialog.dismiss()
                                }
                                // An ordinary denial ends silently. Only a permanent denial shows
                                // the toast and opens the permission settings page for the full
                                // original array.
                                if (doNotAskAgain) {
                                    Toast.makeText(context, "缺少权限，请手动授予该权限", Toast.LENGTH_SHORT)
                                        .show()
                                    XXPermissions.startPermissionActivity(context, permission)
                                }
                            }
                        })
                }
                dialog.setMsg(msg).show()
            }
        }
}
