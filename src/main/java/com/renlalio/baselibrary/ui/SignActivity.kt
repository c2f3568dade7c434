/*
 * Runs a sign-in screen with phone-and-password login, QQ login, links to registration and
 * password retrieval, and two agreement pages. Both login routes stay blocked until the smooth_cb
 * checkbox is ticked. For QQ, iUiListener stores the open id and token, then doCheckRegister asks
 * RegisterLogin whether that id is known and branches to doQqRegister or doQQLogin. The screen
 * finishes when LoginBean.liveData emits a non-null bean, first opening OpenMemberActivity when
 * its vip field is 0.
 */
package com.renlalio.baselibrary.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.SmoothCheckBox
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast
import org.json.JSONObject

class SignActivity : AppCompatActivity(R.layout.activity_sign) {
    /**
     * Set in iUiListener.onComplete; doQqRegister and doQQLogin do nothing while it is null.
     */
    private var qqOpenId: String? = null
    companion object {
        private const val QQ_APP_ID = "YOUR_QQ_APP_ID"
        /**
         * Shared by both RegisterActivity launches; onActivityResult does not branch on it.
         */
        private const val REQUEST_CODE = 111
    }

    /**
     * Created on first use, which is either the QQ icon tap or the listener callback, and built
     * with BaseConstant.context rather than this activity.
     */
    private val tencent by lazy {
        Tencent.createInstance(
            QQ_APP_ID,
            BaseConstant.context
        )
    }

    private val mWxapi by lazy {
        WXAPIFactory.createWXAPI(
            this,
            "YOUR_WX_APP_ID",
            false
        )
    }

    /**
     * Used by phone login and by every QQ step, so all of them report through the same helper.
     */
    private val registerLogin by lazy {
        RegisterLogin(this)
    }

    /**
     * Receives the QQ authorization result that onActivityResult forwards to the SDK.
     */
    private val iUiListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            // access_token, expires_in and openid are copied into the Tencent instance so later
            // SDK calls act for this user; a missing key throws into the catch and the flow stops
            // with no message.
            val json = response as JSONObject
            try {
                val accessToken = json.getString("access_token")
                val expiresIn = json.getString("expires_in")
                qqOpenId = json.getString("openid")
                tencent.setAccessToken(accessToken, expiresIn)
                tencent.openId = qqOpenId
                qqOpenId?.let {
                    // Type "1" is the same value later passed to thirdRegister and doThirdlyLogin.
                    doCheckRegister(it,"1")
                }
            } catch (e: Exception) {
            }

        }

        // Cancel and error are ignored, so the user sees no feedback for either.
        override fun onCancel() {}

        override fun onError(error: UiError?) {}
    }

    @SuppressLint("UseCompatLoadingDrawables")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor("#FFCA4D")
            .init()

        val agreeText = findViewById<TextView>(R.id.agree_text)
        // Without a LinkMovementMethod the ClickableSpans in agreeText would not receive taps.
        agreeText.movementMethod = LinkMovementMethod()
        // Lambda order matches getAgreeText's parameters (yinsi first, xieyi second); swapping
        // them would open the wrong agreement page.
        agreeText.text = getAgreeText({
            startActivity(AgreementContentActivity.getIntent(this, AgreementType.yinsi))
        }, {
            startActivity(AgreementContentActivity.getIntent(this, AgreementType.fuwu))
        })
        // Registration and password retrieval reuse RegisterActivity, told apart only by the flag.
        findViewById<TextView>(R.id.signIn).setOnClickListener {
            val intent =
                RegisterActivity.getIntent(this, RegisterActivity.FLAG_REGISTER)
            startActivityForResult(intent, REQUEST_CODE)
        }

        findViewById<TextView>(R.id.retrievePassword).setOnClickListener {
            val intent = RegisterActivity.getIntent(this, RegisterActivity.FLAG_PASSWORD)
            startActivityForResult(intent, REQUEST_CODE)
        }

        findViewById<TextView>(R.id.login).apply {
            // Only restyled here; no click listener is attached to this view.
            background = resources.getDrawable(R.drawable.shape_sign_btn_press_bg)
        }
        findViewById<ImageView>(R.id.qqIcon).setOnClickListener {
            val smoothCheckBox = findViewById<SmoothCheckBox>(R.id.smooth_cb)
            // The checkbox is read at tap time, so ticking it later needs another tap.
            if (smoothCheckBox.isChecked)
                tencent.login(this, "get_simple_userinfo", iUiListener)
            else toast(this,"请先勾选下方按钮")
        }

        // The sign view's isSelected acts as its enabled flag: true only when both fields are
        // non-blank, e.g. a filled name and empty password give false and clicks are ignored.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.sign).apply {
                    isSelected =
                        !(this@SignActivity.findViewById<EditText>(R.id.userNameEdit).text.isNullOrBlank() || this@SignActivity.findViewById<EditText>(
                            R.id.userPasswordEdit
                        ).text.isNullOrBlank())
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        }

        findViewById<EditText>(R.id.userNameEdit).apply {
            addTextChangedListener(textWatcher)
        }

        findViewById<EditText>(R.id.userPasswordEdit).addTextChangedListener(textWatcher)

        // Checks run in order: selected, then exactly 11 characters, then checkbox. Length counts
        // characters, not digits, so "1234567890a" passes the length check.
        findViewById<TextView>(R.id.sign).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v?.isSelected == true) {
                    if (findViewById<EditText>(R.id.userNameEdit).text.length != 11) {
                        toast(this@SignActivity, this@SignActivity, "请输入11位的手机号")
                    } else {
                        val smoothCheckBox = findViewById<SmoothCheckBox>(R.id.smooth_cb)
                        if (smoothCheckBox.isChecked)
                            login(
                                findViewById<EditText>(R.id.userNameEdit).text.toString(),
                                findViewById<EditText>(R.id.userPasswordEdit).text.toString()
                            )
                        else toast(this@SignActivity,"请先勾选下方按钮")
                    }
                }
            }
        })
        // Observed with this activity's lifecycle; any non-null value, from either login route,
        // ends the screen.
        LoginBean.liveData.observe(this, Observer {
            if (it != null) {
                if (it.vip == 0) {
                    startActivity(Intent(this, OpenMemberActivity::class.java))
                }
                finish()
            }
        })
    }

    /**
     * Builds a prefix, then the xieyi span, a connector, and the yinsi span; each span covers its
     * whole bracketed text and calls its lambda on click.
     */
    fun getAgreeText(yinsi: () -> Unit, xieyi: () -> Unit): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        val xieyiString = SpannableString("《用户协议》")
        val yinsiString = SpannableString("《隐私政策》")

        xieyiString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                xieyi()
            }
        }, 0, xieyiString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        yinsiString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                yinsi()
            }
        }, 0, xieyiString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        builder.apply {
            append("我已阅读并同意").append(xieyiString).append("和").append(yinsiString)
        }
        return builder
    }

    /**
     * Forwards every result to the SDK so iUiListener gets the QQ outcome; results for
     * REQUEST_CODE pass through here too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener)
        // QQ SDK request and login result codes
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, iUiListener)
            }
        }
    }

    /**
     * Success only shows a toast; closing the screen is left to the LoginBean.liveData observer.
     */
    private fun login(phoneNum: String, password: String) {
        registerLogin.loginPhone(phoneNum,
            password,
            { toast(this@SignActivity, this@SignActivity, "登录成功") },
            { iLog(this@SignActivity, it, "登录"); toast(this@SignActivity, this@SignActivity, it) })
    }

    /**
     * With ret 200, data "0" registers then logs in, "1" logs in directly, and any other data does
     * nothing; a non-200 ret or the failure callback shows a toast.
     */
    private fun doCheckRegister(openId: String, type: String) {
        registerLogin.checkRegister(openId, type, { bean ->
            if (bean.ret == 200) {
                if (bean.data == "0") {
                    doQqRegister()
                } else if (bean.data == "1") {
                    doQQLogin()
                }
            } else
                toast(this@SignActivity, this@SignActivity, "QQ登陆失败")

        }, { toast(this@SignActivity, this@SignActivity, "QQ登陆失败") })
    }

    /**
     * Login only follows ret 200; other ret values end silently, while the failure callback shows
     * a toast.
     */
    private fun doQqRegister() {
        qqOpenId?.let {
            registerLogin.thirdRegister(
                it, "1",
                { bean -> if (bean.ret == 200) doQQLogin() },
                { toast(this@SignActivity, this@SignActivity, "注册失败") }
            )
        }
    }

    /**
     * The final QQ step; like phone login it only toasts, relying on the observer to close the
     * screen.
     */
    private fun doQQLogin() {
        qqOpenId?.let {
            registerLogin.doThirdlyLogin(it,
                "1",
                { toast(this@SignActivity, this@SignActivity, "登录成功") },
                { toast(this@SignActivity, this@SignActivity, "登录失败") })
        }
    }
}
