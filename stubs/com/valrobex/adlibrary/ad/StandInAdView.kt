// Part of the ad-network stand-ins (TT_AD, GDT_AD): the plain view shown where an ad would be.
// A tap closes it.
package com.valrobex.adlibrary.ad

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView

class StandInAdView(context: Context, label: String, onClose: () -> Unit) : TextView(context) {
    init {
        text = "$label（点击关闭）"
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.rgb(60, 90, 160))
        setPadding(24, 24, 24, 24)
        setOnClickListener {
            (parent as? ViewGroup)?.removeView(this)
            onClose()
        }
    }
}
