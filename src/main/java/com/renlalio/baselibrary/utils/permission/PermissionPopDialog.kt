package com.renlalio.baselibrary.utils.permission

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

/**
 * Stays at the top of the screen with the reason while the system permission request runs.
 */
class PermissionPopDialog(context: Context) : Dialog(context) {

    private val msgView = TextView(context).apply {
        setPadding(40, 40, 40, 40)
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.WHITE)
    }

    init {
        setContentView(msgView)
        window?.setGravity(Gravity.TOP)
    }

    fun setMsg(msg: String): PermissionPopDialog {
        msgView.text = msg
        return this
    }
}
