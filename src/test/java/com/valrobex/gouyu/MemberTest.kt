/*
 * Tests the membership page: plan and payment choice, the sign-in and VIP checks, the confirmation
 * dialog for an unticked agreement box, and orders placed against the server. buy registers and
 * signs in the phone and waits for LoginBean.liveData to carry the user. It then picks a plan and
 * payment type, ticks the box and taps open. answerPaid then advances time and confirms the
 * payment dialog.
 */
package com.valrobex.gouyu

import android.app.AlertDialog
import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.dialog.ConfirmPaymentDialog
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.ui.PlayActivity
import com.renlalio.baselibrary.ui.SignActivity
import com.renlalio.baselibrary.utils.RegisterLogin
import com.valrobex.gouyu.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class MemberTest : AppTest() {

    /**
     * One number serves every test; the server is started afresh before each one, so each test
     * registers it anew.
     */
    private val phone = "13900000002"

    private fun memberPage(home: HomeActivity, entry: Int = R.id.openMembers): OpenMemberActivity {
        click(home, entry)
        return opened(OpenMemberActivity::class.java)
    }

    private fun selected(activity: OpenMemberActivity, vararg ids: Int) = ids.map { activity.findViewById<View>(it).isSelected }

    /** Signs in [phone], opens the membership page and buys the checked plan with the box ticked. */
    private fun buy(plan: Int = R.id.perpetual, pay: Int = R.id.alipay): Pair<HomeActivity, OpenMemberActivity> {
        account(phone, "pw1")
        RegisterLogin(app).loginPhone(phone, "pw1", {}, {})
        waitFor { LoginBean.liveData.value != null }
        val home = home()
        val page = memberPage(home)
        click(page, plan)
        click(page, pay)
        // Ticking the box first skips the confirmation dialog that
        // untickedBoxAsksConfirmationThenBuys goes through.
        page.findViewById<CheckBox>(R.id.smooth_cb).isChecked = true
        click(page, R.id.open)
        return home to page
    }

    private fun answerPaid() {
        // 8 s of looper time lets delayed tasks run before the latest alert dialog is taken. The
        // wait below returns after 1 s even without the success toast, which the unpaid case
        // needs.
        idleFor(8000)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor(1000) { toast() == "支付成功" }
    }

    @Test
    fun plansAndPayTypes() {
        val page = memberPage(home())
        assertTrue(text(page, R.id.perpetual), text(page, R.id.perpetual).startsWith("18.00元\n永久卡"))
        // Each pair behaves as one choice: perpetual and alipay start selected, and picking wechat
        // and month clears them.
        assertEquals(listOf(true, false, true, false), selected(page, R.id.perpetual, R.id.month, R.id.alipay, R.id.wechat))
        click(page, R.id.wechat)
        click(page, R.id.month)
        assertEquals(listOf(false, true, false, true), selected(page, R.id.perpetual, R.id.month, R.id.alipay, R.id.wechat))
    }

    @Test
    fun signedOutIsSentToSignIn() {
        val page = memberPage(home())
        click(page, R.id.open)
        assertEquals("请先注册账户", toast())
        opened(SignActivity::class.java)
    }

    @Test
    fun memberIsToldAlreadyVip() {
        // Any JSON user with vip 1 counts as a member at both entry points.
        LoginBean.updateUserInfo("""{"id":7,"vip":1}""")
        val home = home()
        click(home, R.id.vip_purchase)
        assertEquals("您当前已是VIP", toast())
        click(memberPage(home, R.id.openMembers), R.id.open)
        assertEquals("您已是VIP用户", toast())
    }

    @Test
    fun vipEntryOpensMembershipForOthers() {
        memberPage(home(), R.id.vip_purchase)
    }

    @Test
    fun untickedBoxAsksConfirmationThenBuys() {
        LoginBean.updateUserInfo("""{"id":7,"vip":0}""")
        val page = memberPage(home())
        click(page, R.id.open)
        val dialog = ShadowDialog.getLatestDialog() as ConfirmPaymentDialog
        val content = dialog.findViewById<TextView>(R.id.dialog_content).text as Spanned
        content.getSpans(0, content.length, ClickableSpan::class.java)[0].onClick(dialog.findViewById(R.id.dialog_content))
        opened(AgreementContentActivity::class.java)
        dialog.findViewById<View>(R.id.confirm_btn).performClick()
        assertTrue(page.findViewById<CheckBox>(R.id.smooth_cb).isChecked)
        val url = shadowOf(app).nextStartedActivity.getStringExtra("url_key")!!
        // The 7 is the id from the user JSON set above, and ALI follows the default pay type.
        assertTrue(url, url.contains("trade=VIP13_7_OFFICIAL_ALI_"))
    }

    @Test
    fun unpaidOrderKeepsVip0() {
        val (_, page) = buy(R.id.month, R.id.wechat)
        val pay = opened(PlayActivity::class.java)
        // Month and wechat give VIP1 and WX. 1000 is the same number the home label shows after a
        // paid order.
        assertTrue(pay.intent.getStringExtra("url_key")!!.contains("trade=VIP1_1000_OFFICIAL_WX_"))
        answerPaid()
        // Without markPaid, the confirmation leaves vip at 0 and the page open.
        assertEquals("未安装微信", toast())
        assertEquals(0, LoginBean.liveData.value!!.vip)
        assertFalse(page.isFinishing)
    }

    @Test
    fun paidOrderMakesMember() {
        val (home, _) = buy()
        // Marks this phone's order as paid on the server before the dialog is confirmed.
        server.markPaid(phone)
        answerPaid()
        assertEquals("支付成功", toast())
        assertEquals("会员用户:1000", text(home, R.id.loginUser))
    }
}
