/*
 * Tests start-up: the agreement dialog on first launch, the microphone request through the
 * permission bridge, the guide pages, the splash, return and exit ads, and the ad configuration
 * request. Preferences decide the path: AGREEMENT_KEY skips the dialog, isGuide chooses guide or
 * home, and the start_page and exit_page JSON turn ads on. laterStart sets the preferences of an
 * earlier launch and grants the microphone.
 */
package com.valrobex.gouyu

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.dialog.AgreementDialog
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.valrobex.adlibrary.ExitDialog
import com.valrobex.adlibrary.GuidePageActivity
import com.valrobex.adlibrary.SplashActivity
import com.valrobex.adlibrary.SplashActivityAD
import com.valrobex.adlibrary.ad.StandInAdView
import com.valrobex.gouyu.ui.activity.HomeActivity
import com.yanzhenjie.permission.bridge.BridgeActivity
import com.yanzhenjie.permission.bridge.BridgeService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

class StartTest : AppTest() {

    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun laterStart(guide: Boolean) {
        sp().putBoolean("AGREEMENT_KEY", true).putBoolean("isGuide", guide)
        grantRecord()
    }

    @Test
    fun firstStartAgreeAsksPermissionThenGuide() {
        val bridgeIntent = Intent("com.valrobex.gouyu.andpermission.bridge").setPackage(app.packageName)
        // The permission library binds a service by this action; registering its binder lets that
        // bind succeed under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bridgeIntent, ComponentName(app, BridgeService::class.java),
            Robolectric.setupService(BridgeService::class.java).onBind(bridgeIntent))
        splash()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes).performClick()
        // Agreeing is stored at once, before the permission request.
        assertTrue(sp().getBoolean("AGREEMENT_KEY"))
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val bridge = opened(BridgeActivity::class.java)
        // The bridge asked only for RECORD_AUDIO. The test grants it and feeds back the result 0,
        // PERMISSION_GRANTED, by hand.
        val asked = shadowOf(bridge).lastRequestedPermission
        assertEquals(listOf(android.Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        grantRecord()
        bridge.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        opened(GuidePageActivity::class.java)
    }

    @Test
    fun agreementLinksOpenAndDisagreeCloses() {
        val splash = splash()
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        for (id in listOf(R.id.fuwu_tv, R.id.yinsi_tv)) {
            val text = dialog.findViewById<android.widget.TextView>(id).text as android.text.Spanned
            // Each agreement text holds a clickable span that opens the agreement page.
            text.getSpans(0, text.length, android.text.style.ClickableSpan::class.java)[0].onClick(dialog.findViewById(id))
            opened(AgreementContentActivity::class.java)
        }
        dialog.findViewById<View>(R.id.no).performClick()
        assertTrue(splash.isFinishing)
        // Disagreeing closes the splash and leaves the agreement unstored.
        assertFalse(sp().getBoolean("AGREEMENT_KEY"))
    }

    @Test
    fun heldPermissionShowsSplashAdThenGuide() {
        laterStart(true)
        sp().putString("start_page", """{"splash":{"status":true,"platform":"gdt"}}""")
        val splash = splash()
        // With a splash entry turned on, the frame holds StandInAdView, and nothing starts until 3
        // s of looper time pass.
        assertTrue(splash.findViewById<FrameLayout>(R.id.splashAd).getChildAt(0) is StandInAdView)
        assertNull(shadowOf(app).peekNextStartedActivity())
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        opened(GuidePageActivity::class.java)
    }

    @Test
    fun laterStartWithNoAdConfigGoesHome() {
        laterStart(false)
        // Without ad configuration and with isGuide false, the splash finishes at once, shows no
        // dialog and opens home.
        assertTrue(splash().isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
        opened(HomeActivity::class.java)
    }

    @Test
    fun guideHasThreePagesAndLastOpensHome() {
        val guide = Robolectric.buildActivity(GuidePageActivity::class.java).setup().get()
        assertEquals(3, guide.findViewById<ViewPager>(R.id.vp_guide).adapter!!.count)
        repeat(2) {
            assertEquals("下一步", text(guide, R.id.btn_OK))
            click(guide, R.id.btn_OK)
        }
        // The button shows one label on the first two pages and a different confirm label on the
        // last.
        assertEquals("确定", text(guide, R.id.btn_OK))
        click(guide, R.id.btn_OK)
        opened(HomeActivity::class.java)
        // The default here is true, so reading false proves the guide wrote the flag.
        assertFalse(sp().getBoolean("isGuide", true))
    }

    @Test
    fun comingBackFromBackgroundShowsSplashAd() {
        grantRecord()
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        controller.pause().stop()
        // Stopping and then restarting home starts SplashActivityAD, which finishes at once and
        // starts nothing further.
        controller.restart().start().resume()
        val ad = opened(SplashActivityAD::class.java)
        assertTrue(ad.isFinishing)
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun backShowsExitDialogWithItsAd() {
        sp().putString("exit_page", """{"native":{"status":true}}""")
        val home = home()
        home.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as ExitDialog
        // An exit_page entry without a platform still fills the dialog's frame with StandInAdView.
        assertTrue(dialog.findViewById<FrameLayout>(R.id.frameAd).getChildAt(0) is StandInAdView)
        dialog.findViewById<View>(R.id.no).performClick()
        // No closes the dialog and keeps home open.
        assertFalse(dialog.isShowing || home.isFinishing)
        // The earlier dialog reference is used again after this back press, so its yes button must
        // finish home.
        home.onBackPressed()
        dialog.findViewById<View>(R.id.yes).performClick()
        assertTrue(home.isFinishing)
    }

    @Test
    fun memberGetsNoAds() {
        sp().putString("exit_page", """{"native":{"status":true,"platform":"gdt"}}""")
        val home = home()
        home.onBackPressed()
        val exit = ShadowDialog.getLatestDialog()
        assertTrue(exit.findViewById<FrameLayout>(R.id.frameAd).getChildAt(0) is StandInAdView)
        exit.findViewById<View>(R.id.no).performClick()
        LoginBean.updateUserInfo("""{"id":7,"vip":1}""")
        home.onBackPressed()
        // After the user becomes vip 1, the next back press leaves the same frame empty.
        assertEquals(0, exit.findViewById<FrameLayout>(R.id.frameAd).childCount)
    }

    @Test
    fun adConfigRequestReachesServer() {
        splash()
        waitFor { ShadowLog.getLogsForTag("广告配置").isNotEmpty() }
        val reply = ShadowLog.getLogsForTag("广告配置")[0].msg
        // The first message logged under this tag must carry the package name and the version name
        // 1.0.0.
        assertTrue(reply, reply.contains("\"name\":\"com.valrobex.gouyu\"") && reply.contains("\"version\":\"1.0.0\""))
    }
}
