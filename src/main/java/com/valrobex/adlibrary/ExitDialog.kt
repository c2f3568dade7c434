/*
 * A full-width dialog pinned to the bottom of the screen that asks whether to leave the owning
 * activity and holds an "exit_page" ad in its frame. showAd asks the controller for the ad, then
 * calls show; the first show runs onCreate, so the frame is passed to the controller after that
 * first ad request.
 */
package com.valrobex.adlibrary

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout

import com.valrobex.adlibrary.manager.AdController

class ExitDialog(val activity: Activity) : Dialog(activity, R.style.MyDialog) {

    private val adController=AdController(activity,"exit_page")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_back)
        // The window attributes are edited in place, and a null window skips all three settings.
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        attributes?.gravity = Gravity.BOTTOM

        initView()
    }

    private fun initView() {
        findViewById<Button>(R.id.no).setOnClickListener { this.dismiss() }
        findViewById<Button>(R.id.yes).setOnClickListener {
            // Yes finishes the owning activity before closing the dialog, while No only closes the
            // dialog.
            activity.finish()
            this.dismiss()
        }

        adController.setContainer(findViewById<FrameLayout>(R.id.frameAd))
    }

    fun showAd(){
        adController.showAd()
        show()
    }
}
