/*
 * Drives sign-up, sign-in, QQ sign-in, password reset, sign-out and account deletion through the
 * real screens, starting from HomeActivity. Each test checks the outcome through
 * LoginBean.liveData, toasts and screen state. The inherited helpers click, type, wait for a
 * condition and report the opened activity or the latest toast.
 */
package com.valrobex.gouyu

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.ViewSwitcher
import androidx.appcompat.app.AlertDialog
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.ui.RegisterActivity
import com.renlalio.baselibrary.ui.SignActivity
import com.renlalio.baselibrary.utils.RegisterLogin
import com.tencent.tauth.Tencent
import com.valrobex.gouyu.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AccountTest : AppTest() {

    /**
     * Eleven digits. signInRefusals drops one digit to hit the length check.
     */
    private val phone = "13800000001"

    private fun signPage(home: HomeActivity): SignActivity {
        click(home, R.id.logIn)
        return opened(SignActivity::class.java)
    }

    /**
     * The password field has a different id on SignActivity than on RegisterActivity. tick sets
     * the agreement box, which must be checked before sign-in proceeds.
     */
    private fun fill(activity: Activity, phone: String, password: String, tick: Boolean = true) {
        type(activity, R.id.userNameEdit, phone)
        type(activity, if (activity is SignActivity) R.id.userPasswordEdit else R.id.passwordEdit, password)
        activity.findViewById<CheckBox>(R.id.smooth_cb).isChecked = tick
    }

    /**
     * Expects the code button to disable at once and then, within 3 seconds, to show the countdown
     * 59s.
     */
    private fun askCode(register: RegisterActivity) {
        type(register, R.id.userNameEdit, phone)
        type(register, R.id.passwordEdit, "pw")
        click(register, R.id.verification)
        waitFor { !register.findViewById<View>(R.id.verification).isEnabled }
        waitFor(3000) { text(register, R.id.verification) == "59s" }
        assertEquals("59s", text(register, R.id.verification))
    }

    private fun confirm(ok: Boolean = true) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(if (ok) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor(0)
    }

    private fun signedIn() = LoginBean.liveData.value

    @Test
    fun registerThenSignedIn() {
        val register = signPage(home()).let { click(it, R.id.signIn); opened(RegisterActivity::class.java) }
        assertEquals("立即注册", text(register, R.id.sign))
        askCode(register)
        fill(register, phone, "pw1")
        // A wrong code must first be refused with 验证码错误 before the real code from server.codeFor
        // succeeds.
        type(register, R.id.verificationEdit, "000000")
        click(register, R.id.sign)
        waitFor { toast() == "验证码错误" }
        type(register, R.id.verificationEdit, server.codeFor(phone)!!)
        click(register, R.id.sign)
        waitFor { signedIn() != null }
        assertEquals(phone, signedIn()!!.mobile)
        // RegisterActivity hands LOGIN_SUCCESS back as its result once the new user is signed in.
        assertEquals(RegisterActivity.LOGIN_SUCCESS, shadowOf(register).resultCode)
    }

    @Test
    fun signInShowsUserAndMembershipOffer() {
        account(phone, "pw1")
        val home = home()
        val sign = signPage(home)
        fill(sign, phone, "pw1")
        click(sign, R.id.sign)
        waitFor { signedIn() != null }
        // For a newly made account the label reads 普通用户: followed by the id, and the membership
        // offer page opens next.
        assertEquals("普通用户:${signedIn()!!.id}", text(home, R.id.loginUser))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.un_login).visibility)
        assertTrue(sign.isFinishing)
        opened(OpenMemberActivity::class.java)
    }

    @Test
    fun signInRefusals() {
        account(phone, "pw1")
        val sign = signPage(home())
        fill(sign, phone, "wrong")
        click(sign, R.id.sign)
        waitFor { toast() == "密码错误" }
        // These two refusals are asserted right after the click with no wait, so their toasts
        // appear without any server round trip.
        fill(sign, "1380000000", "pw1")
        click(sign, R.id.sign)
        assertEquals("请输入11位的手机号", toast())
        fill(sign, phone, "pw1", tick = false)
        click(sign, R.id.sign)
        assertEquals("请先勾选下方按钮", toast())
        // None of the three attempts signed the user in.
        assertNull(signedIn())
    }

    @Test
    fun qqSignInRegistersNewAccountOnce() {
        Tencent.signedInOpenId = "qq-42"
        val home = home()
        // Two rounds with the same QQ openid must end with the same user id, so the second round
        // signs in rather than registering again.
        val ids = (1..2).map {
            val sign = signPage(home)
            sign.findViewById<CheckBox>(R.id.smooth_cb).isChecked = true
            click(sign, R.id.qqIcon)
            waitFor { signedIn() != null }
            assertEquals("qq-42", signedIn()!!.openid)
            shadowOf(app).clearNextStartedActivities()
            // An empty string signs out before the next round.
            signedIn()!!.id.also { LoginBean.updateUserInfo("") }
        }
        assertEquals(ids[0], ids[1])
    }

    @Test
    fun resetPasswordThenSignedIn() {
        account(phone, "old")
        val register = signPage(home()).let { click(it, R.id.retrievePassword); opened(RegisterActivity::class.java) }
        askCode(register)
        fill(register, phone, "new")
        type(register, R.id.verificationEdit, "000000")
        click(register, R.id.sign)
        waitFor { toast() == "验证码错误" }
        assertEquals("验证码错误", toast())
        type(register, R.id.verificationEdit, server.codeFor(phone)!!)
        click(register, R.id.sign)
        waitFor { signedIn() != null }
        // The signed-in user's password field now holds the new password.
        assertEquals("new", signedIn()!!.password)
    }

    @Test
    fun signOutFromEachPlace() {
        val home = home()
        for (id in listOf(R.id.loginUser, R.id.setting_text, R.id.un_login)) {
            // Sets a signed-in user straight through LoginBean with no server call. String fields
            // absent from the JSON come back null.
            LoginBean.updateUserInfo("""{"id":7,"vip":0}""")
            click(home, id)
            // Declining must keep the user. Confirming must clear it and switch home back to the
            // logIn view.
            confirm(false)
            assertTrue(signedIn() != null)
            click(home, id)
            confirm()
            assertNull(signedIn())
            assertEquals(home.findViewById<View>(R.id.logIn), home.findViewById<ViewSwitcher>(R.id.viewSwitcher).currentView)
        }
    }

    @Test
    fun deleteAccount() {
        account(phone, "pw1")
        var failure: String? = null
        // Signs in through RegisterLogin directly, skipping the sign-in screen.
        RegisterLogin(app).loginPhone(phone, "pw1", {}, {})
        waitFor { signedIn() != null }
        val home = home()
        click(home, R.id.writeOff)
        confirm()
        waitFor { signedIn() == null }
        assertEquals("注销成功", toast())
        RegisterLogin(app).loginPhone(phone, "pw1", {}, { failure = it })
        waitFor { failure != null }
        // Once the account is written off, the same phone and password are refused with 账号不存在.
        assertEquals("账号不存在", failure)
    }
}
