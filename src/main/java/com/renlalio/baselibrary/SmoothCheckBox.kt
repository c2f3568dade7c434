package com.renlalio.baselibrary

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox

/**
 * 协议勾选框
 */
class SmoothCheckBox(context: Context, attrs: AttributeSet? = null) : CheckBox(context, attrs)
