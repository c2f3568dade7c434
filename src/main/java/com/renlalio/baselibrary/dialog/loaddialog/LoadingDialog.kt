/*
 * Wraps a plain Dialog holding a progress spinner beside a black title on a white padded row. The
 * setters return the same object, so calls can be chained before show.
 */
package com.renlalio.baselibrary.dialog.loaddialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 加载中提示框
 */
class LoadingDialog(context: Context) {

    /**
     * Declared before dialog because the dialog's initializer adds this view, and properties are
     * initialized in declaration order.
     */
    private val titleView = TextView(context).apply { setTextColor(Color.BLACK) }

    private val dialog = Dialog(context).apply {
        setContentView(LinearLayout(context).apply {
            setPadding(40, 40, 40, 40)
            setBackgroundColor(Color.WHITE)
            addView(ProgressBar(context))
            addView(titleView)
        })
    }

    fun setTitleText(text: String): LoadingDialog {
        titleView.text = text
        return this
    }

    fun setCancelable(cancelable: Boolean): LoadingDialog {
        dialog.setCancelable(cancelable)
        return this
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
