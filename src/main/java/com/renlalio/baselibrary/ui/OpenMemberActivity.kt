/*
 * Runs the VIP purchase screen. The user picks one of four plans and a payment method, which are
 * kept in currentCombo and currentPayType. Pressing open builds a trade string and a payment URL
 * and loads it. It uses an off-screen AgentWeb page when the matching payment app is installed,
 * and PlayActivity otherwise. Eight seconds after a purchase starts, a dialog asks whether payment
 * finished, and either answer logs in again with the stored account. The LoginBean.liveData
 * observer shows a success toast when the vip value it carries changes.
 */
package com.renlalio.baselibrary.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.just.agentweb.AgentWeb
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.bean.PayBean
import com.renlalio.baselibrary.dialog.ConfirmPaymentDialog
import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast
import com.renlalio.baselibrary.utils.RegisterLogin

import kotlinx.android.synthetic.main.activity_open_member.*

import kotlin.random.Random

/**
 * Screen for buying a VIP plan; its layout supplies the plan, payment-method, agreement and button
 * views used below.
 */
class OpenMemberActivity : AppCompatActivity(R.layout.activity_open_member) {

    /**
     * 购买
     */
    private var currentCombo = Combo.perpetual
    /**
     * Latest login state; it starts from LoginBean.liveData and is replaced on each non-null
     * update.
     */
    var currentInfo: LoginBean? = null
    private var currentPayType = PayType.ali
    /**
     * Created only when a payment page is loaded in-process; the confirmation dialog and onDestroy
     * tear it down.
     */
    var agentWeb: AgentWeb? = null

    /**
     * 上次进入支付界面的状态
     */
    private var isPay: Boolean = false

    private val registerLogin: RegisterLogin by lazy {
        RegisterLogin(
            this
        )
    }
    /**
     * Created together with agentWeb, so it stays null on the PlayActivity path and check() then
     * shows nothing.
     */
    var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)
            .init()
        setTextStyle()
        goBack.setOnClickListener { finish() }
        titleText.text = "VIP购买"
        agree_text.movementMethod = LinkMovementMethod()
        agree_text.text = getAgreeText()
        currentInfo = LoginBean.liveData.value
        // Success is detected by comparison: the toast shows when the previous vip was null or
        // differs from the new one.
        LoginBean.liveData.observe(this, androidx.lifecycle.Observer {
            if (it == null) return@Observer
            if (currentInfo?.vip == null || it.vip != currentInfo?.vip) {
                toast(this, "支付成功")
            }
            currentInfo = it
        })
        // Order here must match the Combo entries each view stands for; the click handler maps
        // views back to plans through these pairs.
        val combo = arrayOf(perpetual to Combo.perpetual,
            year to Combo.year,
            quarter to Combo.quarter,
            month to Combo.month)
        // Pre-selects the first view, which agrees with currentCombo defaulting to perpetual.
        combo.firstOrNull()?.apply { first?.isSelected = true }
        // Works like a radio group: the tapped view becomes selected, all others are cleared, and
        // its plan is stored.
        val onClick: (View) -> Unit = { view ->
            combo.forEach {
                if (view == it.first) {
                    currentCombo = it.second
                    it.first.isSelected = true
                } else {
                    it.first.isSelected = false
                }
            }
        }
        combo.indices.forEach {
            combo[it].first.setOnClickListener(onClick)
        }

        // Alipay is the default, matching currentPayType's initial value.
        alipay.isSelected = true
        alipay.setOnClickListener {
            wechat.isSelected = false
            it.isSelected = true
            currentPayType = PayType.ali
        }
        wechat.setOnClickListener {
            alipay.isSelected = false
            it.isSelected = true
            currentPayType = PayType.wx
        }
        open.setOnClickListener {
            if (currentInfo == null) {
                Toast.makeText(this, "请先注册账户", Toast.LENGTH_SHORT).show()
                startActivity(Intent(this, SignActivity::class.java))
                return@setOnClickListener
            }
            try {
                // A missing vip throws here and is caught below, so such users continue on to
                // purchase rather than being stopped.
                val vip = currentInfo?.vip ?: throw NullPointerException()
                if (vip > 0) {
                    Toast.makeText(this, "您已是VIP用户", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Buying needs the agreement box; if it is unchecked, confirming the dialog checks it
            // first, then buys.
            if (smooth_cb.isChecked) {
                buy()
            } else {
                ConfirmPaymentDialog(this) {
                    smooth_cb.isChecked = true
                    buy()
                }.show()
            }
        }
    }

    /**
     * Starts payment for the logged-in user's id; with no currentInfo nothing happens. After a
     * fixed 8000 ms delay it closes the loading dialog and asks whether payment finished. Both
     * answers destroy the web page and call check(), so the answer itself is not used.
     */
    fun buy() {
        currentInfo?.run { id.toString() }
            ?.let {
                payByWxOrAli(this, currentPayType,
                    PayBean(it, currentCombo.trade, currentCombo.price, currentCombo.subject))
                Handler(Looper.getMainLooper()).postDelayed({
                    loadingDialog?.dismiss()
                    AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage("是否完成支付？")
                        .setPositiveButton("是") { dialog, which ->
                            agentWeb?.destroy()
                            check()
                        }
                        .setNegativeButton("否") { dialog, which ->
                            agentWeb?.destroy()
                            check()
                        }
                        .show()
                }, 8000
                )
            }
    }

    /**
     * Logs in again with the stored account. It uses a third-party login when no usable phone
     * number exists and a phone login otherwise; each callback pair dismisses the loading dialog.
     */
    fun check() {
        currentInfo?.apply {
            loadingDialog?.show()
            // isBlank() != false is true both for a null mobile and for a blank one.
            if (mobile?.isBlank() != false) {
                registerLogin.doThirdlyLogin(openid.toString(), type.toString(), {
                    loadingDialog?.dismiss()
                }, {
                    loadingDialog?.dismiss()
                })
            } else {
                registerLogin.loginPhone(mobile, password.toString(), {
                    loadingDialog?.dismiss()
                }, {
                    loadingDialog?.dismiss()
                }, true)
            }
        }
    }

    /**
     * Builds the agreement sentence; only the bracketed title is coloured and clickable, and it
     * opens the service agreement screen.
     */
    private fun getAgreeText(): SpannableStringBuilder {
        return SpannableStringBuilder().apply {
            val agreement = SpannableString("《会员服务协议》")
            agreement.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(
                        AgreementContentActivity.getIntent(
                            this@OpenMemberActivity,
                            AgreementType.fuwu
                        )
                    )
                }
            }, 0, agreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            agreement.setSpan(ForegroundColorSpan(Color.parseColor("#ffffc400")),
                0, agreement.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append("我已阅读并同意").append(agreement)
            append("。")
        }
    }

    /**
     * Fills each plan view with its price on the first line and its name below, in 13sp black
     * text. For example, the first view shows "18.00元" over "永久卡". These arrays are display text
     * only; the amount sent comes from Combo.price.
     */
    private fun setTextStyle() {
        val price = arrayOf("18.00元", "22.99元", "15.99元", "12.99元")
        val subject = arrayOf("永久卡", "一年", "三个月", "一个月")
        val tv = arrayOf(perpetual, year, quarter, month)
        tv.indices.forEach {
            val value = SpannableStringBuilder(subject[it]).apply {
                setSpan(ForegroundColorSpan(Color.BLACK), 0, subject[it].length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(AbsoluteSizeSpan(13, true), 0, subject[it].length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            tv[it].text = SpannableStringBuilder(price[it]).apply {
                append("\n")
                append(value)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (isPay) {
            isPay = false
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Only results from the PlayActivity payment page, launched with REQUEST_CODE, set isPay.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (REQUEST_CODE == requestCode) {
            isPay = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        agentWeb?.webLifeCycle?.onDestroy()
    }

    /**
     * Builds the trade string and payment URL, then picks where to open it. For example, grade G,
     * user 42, channel "_abc" and Alipay give G_42_ABC_ALI_ followed by a random number from 10000
     * to 99998, since nextInt's upper bound is exclusive.
     */
    private fun payByWxOrAli(context: Context, type: PayType, bean: PayBean) {
        // Drops a leading underscore from the channel; the channel "360" is sent as "SLL".
        var channel = BaseConstant.channel.removePrefix("_")
        if (channel == "360") {
            channel = "SLL"
        }
        val locale = BaseConstant.context.resources.configuration.locale
        // 订单号：档位_用户ID_渠道_支付方式_随机数
        val trade = "${bean.grade}_${bean.userId}_${channel.toUpperCase(locale)}_${type.type}_${Random.nextInt(10000, 99999)}"
        // The app's display label is prefixed to the plan subject in both the subject and body
        // parameters.
        val label = applicationInfo.loadLabel(packageManager)
        val url = "${when (type) {
            PayType.ali -> PAY_ALI_URL
            PayType.wx -> PAY_WX_URL
        }}?trade=$trade&subject=$label ${bean.subject}&price=${bean.price}&body=$label ${bean.subject}"
        iLog(url, "支付URL")
        // The AgentWeb parent is a new LinearLayout that is never added to the window, so the page
        // loads without being shown on this screen. A non-cancelable loading dialog covers the
        // wait until buy() dismisses it.
        val loadAction = {
            isPay = true
            agentWeb = AgentWeb.with(this)
                .setAgentWebParent(LinearLayout(this),
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(url)
            loadingDialog = LoadingDialog(this)
            loadingDialog?.setTitleText("加载中...")?.setCancelable(false)?.show()
        }
        // 未安装对应客户端时改用内置页面打开
        when (type) {
            // getPackageInfo throws when the package is missing, which is what routes the flow to
            // the PlayActivity fallback.
            PayType.ali -> try {
                packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0)
                loadAction()
            } catch (e: Exception) {
                toast("未安装支付宝")
                startActivityForResult(PlayActivity.getIntent(context, url), REQUEST_CODE)
            }
            PayType.wx -> try {
                packageManager.getPackageInfo("com.tencent.mm", 0)
                loadAction()
            } catch (e: Exception) {
                toast("未安装微信")
                startActivityForResult(PlayActivity.getIntent(context, url), REQUEST_CODE)
            }
        }
    }

    /**
     * trade is passed to PayBean as the plan code, price is the amount placed in the URL, and
     * subject is the plan name shown on the payment page.
     */
    enum class Combo(val price: Float, val trade: String, val subject: String) {
        perpetual(18.00f, "VIP13", "永久卡"),
        year(22.99f, "VIP12", "年卡"),
        quarter(15.99f, "VIP3", "季卡"),
        month(12.99f, "VIP1", "月卡")
    }

    /**
     * type becomes the payment-method segment of the trade string.
     */
    enum class PayType(val type: String) {
        ali(ALI), wx(WX)
    }

    companion object {
        /**
         * Request code that ties PlayActivity's result back to onActivityResult.
         */
        private const val REQUEST_CODE = 999 // 支付
        private const val ALI = "ALI"
        private const val WX = "WX"
        private const val PAY_WX_URL = "https://pay.example/pay/wxh5/dafa.php"
        private const val PAY_ALI_URL = "https://pay.example/pay/aliv2/wappay/pay.php"

    }
}
