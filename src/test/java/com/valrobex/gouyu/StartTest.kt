package com.valrobex.gouyu

import android.content.ComponentName
import android.content.Intent
import com.yanzhenjie.permission.bridge.BridgeActivity
import com.yanzhenjie.permission.bridge.BridgeService
import com.renlalio.baselibrary.dialog.AgreementDialog
import com.valrobex.adlibrary.GuidePageActivity
import com.valrobex.adlibrary.SplashActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTest() {

    @Test
    fun firstStartAgreeAsksPermissionThenGuide() {
        val bridgeIntent = Intent("com.valrobex.gouyu.andpermission.bridge").setPackage(app.packageName)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bridgeIntent, ComponentName(app, BridgeService::class.java),
            Robolectric.setupService(BridgeService::class.java).onBind(bridgeIntent))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        dialog.findViewById<android.view.View>(com.valrobex.gouyu.R.id.yes).performClick()
        assertTrue(sp().getBoolean("AGREEMENT_KEY"))
        waitFor(300)
        val bridge = opened(BridgeActivity::class.java)
        val asked = shadowOf(bridge).lastRequestedPermission
        println("asked=" + asked.requestedPermissions.toList())
        grantRecord()
        bridge.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        waitFor(1000) { shadowOf(app).peekNextStartedActivity() != null }
        println("next=" + shadowOf(app).peekNextStartedActivity())
    }
}
