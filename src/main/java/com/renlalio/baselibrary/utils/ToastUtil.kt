/*
 * Short-length toast helpers, one of which hops to the activity's UI thread first.
 */
package com.renlalio.baselibrary.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast

fun toast(context: Context, msg: String?) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Renamed on the JVM because the extension would compile to the same signature as toast(Context,
 * String?).
 */
@JvmName("toastSelf")
fun Context.toast(msg: String?) = toast(this, msg)

/**
 * Shows the toast on the activity's UI thread.
 */
fun toast(context: Context, activity: Activity, msg: String?) {
    activity.runOnUiThread { toast(context, msg) }
}
