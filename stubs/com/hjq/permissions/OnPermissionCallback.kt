// Stand-in for XXPermissions (not served here): a small replacement over Android's own
// permission check and request.
package com.hjq.permissions

interface OnPermissionCallback {
    fun onGranted(permissions: List<String>, allGranted: Boolean)
    fun onDenied(permissions: List<String>, doNotAskAgain: Boolean)
}
