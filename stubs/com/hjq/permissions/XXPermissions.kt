// Stand-in for XXPermissions (not served here): a small replacement over Android's own
// permission check and request (the activity's result registry asks the system).
package com.hjq.permissions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class XXPermissions private constructor(private val context: Context) {

    companion object {
        private var requestCount = 0

        @JvmStatic
        fun with(context: Context) = XXPermissions(context)

        @JvmStatic
        fun isGranted(context: Context, permissions: Array<String>) = isGranted(context, permissions.toList())

        @JvmStatic
        fun isGranted(context: Context, permissions: List<String>) =
            permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

        @JvmStatic
        fun startPermissionActivity(context: Context, permissions: Array<String>) {
            context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}")))
        }
    }

    private var permissions = arrayOf<String>()

    fun permission(permissions: Array<String>): XXPermissions {
        this.permissions = permissions
        return this
    }

    fun request(callback: OnPermissionCallback) {
        // Unlike XXPermissions, which also accepts a plain Activity, this stub casts to
        // ComponentActivity and throws ClassCastException for any other context.
        val activity = context as ComponentActivity
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register("XXPermissions${requestCount++}",
            ActivityResultContracts.RequestMultiplePermissions()) { result ->
            launcher?.unregister()
            val granted = result.filterValues { it }.keys.toList()
            val denied = result.keys.filter { it !in granted }
            if (granted.isNotEmpty()) callback.onGranted(granted, denied.isEmpty())
            if (denied.isNotEmpty()) {
                callback.onDenied(denied, denied.none { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) })
            }
        }
        launcher.launch(permissions)
    }
}
