/*
 * Checks the drawer entries of the home screen: both agreement pages, the about page and the
 * feedback page. Each is reached through opened, so the started class is asserted too.
 */
package com.valrobex.gouyu

import android.content.Intent
import com.renlalio.baselibrary.ui.AboutActivity
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.valrobex.gouyu.ui.activity.FeedBackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BaseTest : AppTest() {

    @Test
    fun agreementsFromDrawer() {
        val home = home()
        for ((id, title) in listOf(R.id.userProtocol to "服务协议", R.id.privacyStatement to "隐私政策")) {
            click(home, id)
            val page = opened(AgreementContentActivity::class.java)
            assertEquals(title, text(page, R.id.titleText))
            val content = text(page, R.id.agreementContent)
            // The content is the failure message, so a missing name or address prints the whole
            // text.
            assertTrue(content, listOf("宠物语翻译", "示例工作室", "service@support.example").all { content.contains(it) })
        }
    }

    @Test
    fun aboutShowsVersionNameAndEmail() {
        click(home(), R.id.aboutUs)
        val about = opened(AboutActivity::class.java)
        assertEquals("1.0.0", text(about, R.id.version))
        assertEquals("宠物语翻译", text(about, R.id.appName))
        assertEquals("客服邮箱：service@support.example", text(about, R.id.email))
    }

    @Test
    fun feedbackGoesToMailButNotWhenEmpty() {
        click(home(), R.id.feedback)
        val page = opened(FeedBackActivity::class.java)
        assertEquals("意见反馈", text(page, R.id.titleText))
        click(page, R.id.submit)
        assertEquals("请输入反馈内容", toast())
        // An empty submission only shows a toast: nothing is started and the page stays open.
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertFalse(page.isFinishing)
        type(page, R.id.feedbackEdit, "希望增加鹦鹉")
        click(page, R.id.submit)
        // The started intent carries the mail intent under EXTRA_INTENT, as a chooser does, so the
        // address and text are read from that inner intent.
        val mail = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:service@support.example", mail.dataString)
        assertEquals("希望增加鹦鹉", mail.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(page.isFinishing)
    }
}
