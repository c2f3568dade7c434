package com.renlalio.baselibrary.ui

import android.content.Context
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
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_register.*
import org.json.JSONObject

class RegisterActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra key under which getIntent stores the mode; the lazy flag property reads it
         * back.
         */
        private const val FLAG_KEY = "flag_key"//标志从那个页面跳转过来

        const val FLAG_REGISTER = "register"

        const val FLAG_PASSWORD = "password"
        /**
         * @param flag [FLAG_REGISTER]或者[FLAG_PASSWORD]二选一
         */
        fun getIntent(context: Context, flag: String): Intent {
            val intent = Intent(context, RegisterActivity::class.java)
            // Any value other than the two mode constants throws IllegalArgumentException at the
            // call site, so the activity can only be started in one of the two modes.
            when (flag) {
                FLAG_REGISTER, FLAG_PASSWORD -> intent.putExtra(FLAG_KEY, flag)
                else -> throw IllegalArgumentException("flag只能取“register”和“password”")
            }
            return intent
        }

        const val LOGIN_SUCCESS = 201
    }

    /**
     * Read once, on first access in onCreate; a missing intent or extra falls back to register
     * mode, so every branch below is either password mode or register mode.
     */
    private val flag: String by lazy {
        intent?.getStringExtra(FLAG_KEY) ?: FLAG_REGISTER
    }

    private var registerLogin: RegisterLogin? = null

    /**
     * Holds the most recent countdown task; the countdown itself is driven through timer.
     */
    var timerTask: TimerTask? = null
    /**
     * Replaced with a fresh Timer each time a code is sent, because a cancelled java.util.Timer
     * cannot schedule new tasks.
     */
    var timer: Timer = Timer()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        ImmersionBar.with(this)
                .statusBarColor("#FFCA4D")
                .init()
        // Register mode shows the agreement row ll, whose checkbox smooth_cb must be ticked before
        // register is called; password mode hides it.
        if (flag == FLAG_REGISTER) {
            //显示勾选框 和 注册合约句子
            sign.text = "立即注册"
            signIn.background = resources.getDrawable(R.drawable.shape_sign_btn_press_bg)
            ll.visibility = View.VISIBLE
        } else {
            //输入手机号--验证码--新密码(修改密码)
            sign.text = "修改密码"
            signIn.text = "修改密码"
            signIn.background = resources.getDrawable(R.drawable.shape_sign_btn_press_bg)
            ll.visibility = View.GONE
        }
        // Without a LinkMovementMethod the TextView does not pass touches to the ClickableSpans
        // built by getAgreeText, so the two agreement links would not respond.
        agree_text.movementMethod = LinkMovementMethod()
        agree_text.text = getAgreeText({
            //隐私政策
            startActivity(AgreementContentActivity.getIntent(this, AgreementType.yinsi))
        }, {
            //服务协议
            startActivity(AgreementContentActivity.getIntent(this, AgreementType.fuwu))
        })
        login.setOnClickListener {
            finish()
        }

        //输入框监听
        val watcher = object : TextWatcher {
            // One watcher is shared by all three inputs, so both button states are recomputed from
            // the current text of every field, whichever field changed.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // The selected state of the code button doubles as the phone-length check that
                    // its click handler tests; for example, a 10-character number leaves it
                    // unselected.
                    verification.isSelected = (userNameEdit.text.length == 11)
                    // Selection only marks the submit button visually; its click handler repeats
                    // the checks itself.
                    sign.isSelected = !(userNameEdit.text.isBlank() || verificationEdit.text.isBlank() || passwordEdit.text.isBlank())
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }
        userNameEdit.addTextChangedListener(watcher)
        verificationEdit.addTextChangedListener(watcher)
        passwordEdit.addTextChangedListener(watcher)
        //获取验证码
        verification.setOnClickListener {
            val phone = userNameEdit.text.toString()
            // Checked before isEnabled, so an invalid number gets a format hint even during a
            // countdown.
            if (!it.isSelected) {
                if (phone.isNotEmpty()) {
                    toast(this, "请输入正确的手机号")
                } else {
                    toast(this, "请先输入手机号，再获取验证码")
                }
                return@setOnClickListener
            }
            // isEnabled is false only while the countdown set up in requestVerification is
            // running.
            if (!it.isEnabled) {
                toast(this, "请等满60s后再试")
                return@setOnClickListener
            }
            requestVerification(phone, verification)
        }

        //注册
        sign.setOnClickListener {
            val phone = userNameEdit.text.toString()
            val verifyCode = verificationEdit.text.toString()
            val password = passwordEdit.text.toString()
            // Checks run in order and only the first failure is shown, so a 10-digit phone reports
            // the phone error even when the other fields are empty.
            when {
                phone.length != 11 -> toast(this, "手机号格式错误")
                verifyCode.isBlank() -> toast(this, "验证码不能为空")
                password.isBlank() -> toast(this, "密码不能为空")
                else -> {
                    if (flag == FLAG_PASSWORD) {
                        retrievePassword(phone, password, verifyCode)
                    } else if (flag == FLAG_REGISTER) {
                        if (smooth_cb.isChecked) {
                            register(phone, password, verifyCode)
                        } else {
                            toast("请先勾选下方按钮")
                        }
                    }
                }
            }
        }

        // Created last in onCreate; the requests reach it through a safe call, so it must exist
        // before any button triggers a request.
        registerLogin = RegisterLogin(this)

    }

    private fun requestVerification(phoneNum: String, textView: TextView) {
        registerLogin?.requestVerificationCode(phoneNum, {
            //验证码已发送，按钮禁用并倒计时
            textView.isEnabled = false
            var seconds = 60
            // Stops a previous countdown so that two tasks never tick the same button.
            timer.cancel()
            timer = Timer()
            val task = object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the Timer's background thread, so the counter and the view
                    // updates are moved onto the main thread.
                    runOnUiThread {
                        // The first tick comes one second after scheduling and shows "59s"; the
                        // 60th tick brings seconds to 0, re-enables the button, restores its label
                        // and stops the timer.
                        seconds--
                        if (seconds > 0) {
                            textView.text = "${seconds}s"
                        } else {
                            textView.isEnabled = true
                            textView.text = "获取验证码"
                            timer.cancel()
                        }
                    }
                }
            }
            timerTask = task
            timer.schedule(task, 1000, 1000)
        }, {
            toast(this,it)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running countdown so that its task does not keep posting updates to this
        // finished activity.
        timer.cancel()
    }

    private fun register(phoneNum: String, password: String, code: String) {
        registerLogin?.registerPhone(phoneNum, password, code, {
            // A body that is not valid JSON is reported to analytics and shown as a server error;
            // json is then null and nothing more happens.
            val json: JSONObject? = try {
                JSONObject(it)
            } catch (e: Exception) {
                MobclickAgent.reportError(this, e)
                toast("服务器异常")
                null
            }
            json?.let {
                // A ret of 200 means success; any other value shows the server's msg.
                if (it.getInt("ret") != 200) {
                    val msg = it.getString("msg")
                    toast(this,msg)
                } else {
                    toast(this, "注册成功")
                    SPUtil.getInstance().putString("phone_number_k", phoneNum).putString("password_k", password)
                    login(phoneNum, password)
                }
            }
        }, {
            toast(this,it)
        })
    }


    private fun retrievePassword(phoneNum: String, password: String, code: String) {
        registerLogin?.modifyPassword(phoneNum, password, code, {
            val json: JSONObject? = try {
                JSONObject(it)
            } catch (e: Exception) {
                MobclickAgent.reportError(this, e)
                toast("服务器异常")
                null
            }
            // Same success rule as register; a null json matches neither branch, because the parse
            // error was already shown.
            if (json?.getInt("ret") == 200) {
                toast(this, "修改密码成功")
                SPUtil.getInstance().putString("phone_number_k", phoneNum).putString("password_k", password)
                login(phoneNum, password)
            } else if (json != null) {
                toast(this, json.getString("msg"))
            }
        }, {
            toast(this, it)
        })
    }

    /**
     * Called after a successful register or password change, so the user is signed in without
     * returning to the login screen.
     */
    private fun login(phoneNum: String, password: String) {
        registerLogin?.loginPhone(phoneNum, password, {
            toast(this,"登录成功")
            // On success the caller receives LOGIN_SUCCESS as the result code before this screen
            // closes.
            setResult(LOGIN_SUCCESS)
            finish()
        }, {
            iLog(it, "登录")
            toast(this,it)
        })

    }

    /**
     * Builds one line of plain text with two clickable titles; the two lambdas are invoked when
     * the user taps the matching title.
     */
    fun getAgreeText(yinsi: () -> Unit, xieyi: () -> Unit): SpannableStringBuilder {
        val stringBuilder = SpannableStringBuilder()
        val xieyiStr = SpannableString("《用户协议》")
        val yinsiStr = SpannableString("《隐私政策》")

        // Each span covers the whole bracketed title string, from 0 to its length.
        xieyiStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                xieyi.invoke()
            }
        }, 0, xieyiStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        yinsiStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                yinsi.invoke()
            }
        }, 0, xieyiStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Titles are appended in the order user agreement, then privacy policy, with a connecting
        // character between them.
        return stringBuilder.append("我已阅读并同意").append(xieyiStr).append("和").append(yinsiStr)
    }
}
