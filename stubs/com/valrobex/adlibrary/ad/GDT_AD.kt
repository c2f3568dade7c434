// Stand-in for the GDT ad network SDK, which is not rebuilt here: init does nothing, and
// createAdView gives a plain labelled view that closes when tapped.
package com.valrobex.adlibrary.ad

import android.app.Activity
import android.content.Context
import android.view.View

object GDT_AD {

    fun init(context: Context) {
    }

    fun createAdView(activity: Activity, onClose: () -> Unit): View = StandInAdView(activity, "广告 · GDT", onClose)
}
