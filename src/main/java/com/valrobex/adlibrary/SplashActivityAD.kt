/*
 * A bare splash screen with no status-bar styling, consent or permission steps. It binds a
 * "start_page" AdController to the splashAd frame and shows the ad at once in onCreate.
 */
package com.valrobex.adlibrary

import android.os.Bundle
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.valrobex.adlibrary.manager.AdController

class SplashActivityAD : AppCompatActivity(){

    private lateinit var adController: AdController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        adController=AdController(this,"start_page")
            .setContainer(findViewById<FrameLayout>(R.id.splashAd))
        adController.showAd()

    }
}
