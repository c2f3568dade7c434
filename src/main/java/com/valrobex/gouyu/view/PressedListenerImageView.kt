/*
 * Reports press-state changes of this image view to a single listener.
 */
package com.valrobex.gouyu.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

/**
 * 按下为 true，抬起或取消为 false
 */
class PressedListenerImageView(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    private var onPressedListener: ((View, Boolean) -> Unit)? = null

    fun setOnPressedListener(listener: (View, Boolean) -> Unit) {
        onPressedListener = listener
    }

    override fun setPressed(pressed: Boolean) {
        // Read before super updates isPressed, so repeated calls with the same state never reach
        // the listener.
        val changed = pressed != isPressed
        super.setPressed(pressed)
        if (changed) onPressedListener?.invoke(this, pressed)
    }
}
