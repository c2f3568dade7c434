package com.renlalio.baselibrary.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.ui.AgreementType

class ConfirmPaymentDialog(val mContext: Context, val toDo: () -> Unit) :
    Dialog(mContext, R.style.MyDialog){

    private lateinit var dialogContent: TextView
    private lateinit var confirmBtn: TextView
    private lateinit var cancelBtn: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm_payment)

        // The window attributes are edited in place, and if there is no window the null-safe calls
        // skip both size changes.
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        dialogContent = findViewById(R.id.dialog_content)
        confirmBtn = findViewById(R.id.confirm_btn)
        cancelBtn = findViewById(R.id.cancel_btn)

        // A ClickableSpan only receives taps when the TextView has a LinkMovementMethod, so
        // without this line the agreement title would not respond.
        dialogContent.movementMethod = LinkMovementMethod()
        dialogContent.text = getPrivateText {
            // The member agreement is the service agreement, as on OpenMemberActivity.
            mContext.startActivity(AgreementContentActivity.getIntent(mContext, AgreementType.fuwu))
        }

        cancelBtn.setOnClickListener {
            this.dismiss()
        }
        confirmBtn.setOnClickListener {
            toDo()
            this.dismiss()
        }

    }

    /**
     * Both spans cover 0 until the title's length, so the whole bracketed title is clickable and
     * coloured. The plain prefix appended before it gets neither span. EXCLUSIVE_EXCLUSIVE keeps
     * text inserted at either edge from joining the spans.
     */
    private fun getPrivateText(click: () -> Unit): SpannableStringBuilder {
        val spannableTextBuilder = SpannableStringBuilder()
        val addString= "《会员服务协议》"
        val spannableString = SpannableString(addString).also {
            it.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        click()
                    }
                }, 0,
                it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            it.setSpan(
                ForegroundColorSpan(Color.parseColor("#ffc400")), 0,
                it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Appending a SpannableString carries its spans along, shifted past the prefix, so the
        // link covers only the title.
        spannableTextBuilder.append("请确保您已阅读并同意").append(spannableString)
        return spannableTextBuilder
    }

}
