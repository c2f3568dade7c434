/*
 * Shows a consent dialog whose two agreement labels are tappable links, each opening
 * AgreementContentActivity for one AgreementType. The layout is set at construction, the links are
 * built in onCreate, and the yes and no buttons run callbacks supplied by the caller.
 */
package com.renlalio.baselibrary.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.ui.AgreementType

class AgreementDialog(context: Context) : Dialog(context) {

    /**
     * The content view is set here, not in onCreate, so setOnPositiveClick and setOnNegativeClick
     * can find their buttons right after construction, before show() triggers onCreate.
     */
    init {
        setContentView(R.layout.dialog_agreement)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fuwuString = SpannableString("《用户服务协议》")
        val yinsiString = SpannableString("《隐私政策》")
        // The span runs from 0 to the string's length, so the whole label, brackets included, is
        // one link.
        fuwuString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity(
                    AgreementContentActivity.getIntent(context, AgreementType.fuwu)
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Runs after super.updateDrawState, so these settings replace the default link
                // underline and color with a plain blue label.
                ds.isUnderlineText = false
                ds.color = Color.parseColor("#002BFF")
            }
        }, 0, fuwuString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        yinsiString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity(
                    AgreementContentActivity.getIntent(context, AgreementType.yinsi)
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = Color.parseColor("#002BFF")
            }
        }, 0, yinsiString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, and
        // the link would never open.
        findViewById<TextView>(R.id.fuwu_tv).text = SpannableStringBuilder().append(fuwuString)
        findViewById<TextView>(R.id.fuwu_tv).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.yinsi_tv).text = SpannableStringBuilder().append(yinsiString)
        findViewById<TextView>(R.id.yinsi_tv).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Each call replaces any earlier listener on the button. The callback gets this dialog, so it
     * can dismiss it.
     */
    fun setOnPositiveClick(unit: (Dialog) -> Unit) {
        findViewById<TextView>(R.id.yes).setOnClickListener {
            unit.invoke(this)
        }
    }

    fun setOnNegativeClick(unit: (Dialog) -> Unit) {
        findViewById<TextView>(R.id.no).setOnClickListener {
            unit.invoke(this)
        }
    }
}
