/*
 * Thin wrappers over android.util.Log with a shared default tag. A null message is logged as the
 * text null, and the Context overload prefixes the class name, as in HomeActivity: msg.
 */
package com.renlalio.baselibrary.utils

import android.content.Context
import android.util.Log

private const val TAG = "baselibrary"

fun iLog(msg: String?, tag: String = TAG) {
    Log.i(tag, msg.toString())
}

fun iLog(context: Context, msg: String?, tag: String = TAG) = iLog("${context.javaClass.simpleName}: $msg", tag)

fun dLog(msg: String?, tag: String = TAG) {
    Log.d(tag, msg.toString())
}

fun eLog(msg: String?, tag: String = TAG) {
    Log.e(tag, msg.toString())
}
