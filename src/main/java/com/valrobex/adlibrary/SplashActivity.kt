/*
 * An entry screen that asks for agreement consent, then the audio recording permission, then shows
 * the "start_page" ad or opens the guide or home screen. Without stored consent, a dialog the user
 * cannot cancel either saves the flag and continues or finishes the activity. The ad config
 * request starts in onCreate whether or not the dialog is showing.
 */
package com.valrobex.adlibrary

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.adlibrary.util.AdUtil
import com.yanzhenjie.permission.AndPermission
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.dialog.AgreementDialog
import com.renlalio.baselibrary.utils.SPUtil

class SplashActivity : AppCompatActivity() {

    private lateinit var adController: AdController
    /**
     * Read once when the activity is built, so a flag saved by the dialog is used only on later
     * launches.
     */
    private val isAgreement: Boolean=SPUtil.getInstance().getBoolean("AGREEMENT_KEY")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(true)
            .init()

        adController= AdController(this,"start_page")
            .setContainer(findViewById<FrameLayout>(R.id.splashAd))

        if (isAgreement) {
            askPermissions()
        } else {
            val dialog= AgreementDialog(this)
            dialog.setCancelable(false)
            dialog.setOnPositiveClick {
                it.dismiss()
                SPUtil.getInstance().putBoolean("AGREEMENT_KEY", true)
                askPermissions()
            }
            dialog.setOnNegativeClick {
                it.dismiss()
                finish()
            }
            dialog.show()
        }


        AdUtil.askADConfig()
    }

    private fun askPermissions(){
        val permissions= arrayOf(Manifest.permission.RECORD_AUDIO)
        // When the permission is already held, only the ad is shown here. Otherwise the runtime
        // request calls gotoHome whether it is granted or denied.
        if (AndPermission.hasPermissions(this, permissions)) {
            adController.showAd()
        } else {
            AndPermission.with(this).runtime().permission(permissions).onGranted { _ ->
                gotoHome()
            }.onDenied { _ ->
                // The result is not used; home is opened whether or not the denial is permanent
                AndPermission.hasAlwaysDeniedPermission(this@SplashActivity, permissions[0])
                gotoHome()
            }.start()
        }
    }

    fun gotoHome(){
        // Returns early once finishing, so a second call does not start another screen.
        if (isFinishing){
            return
        }

        // isGuide defaults to true, so the guide appears until GuidePageActivity stores false.
        if (SPUtil.getInstance().getBoolean("isGuide", true)) {
            startActivity(Intent(this, GuidePageActivity::class.java))
        } else {
            startActivity(Intent(this, BaseConstant.homeActivityCls))
        }

        finish()
    }

}
