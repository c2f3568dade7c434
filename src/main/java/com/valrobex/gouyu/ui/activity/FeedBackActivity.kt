/*
 * Shows a feedback form and, on submit, hands non-blank text to a mail app as the body under the
 * subject 意见反馈, then closes.
 */
package com.valrobex.gouyu.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.utils.toast
import com.valrobex.gouyu.R

/**
 * 意见反馈：交给邮件应用发往客服邮箱
 */
class FeedBackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        ImmersionBar.with(this).init()
        findViewById<TextView>(R.id.titleText).text = "意见反馈"
        findViewById<ImageView>(R.id.goBack).setOnClickListener { finish() }
        findViewById<Button>(R.id.submit).setOnClickListener {
            val text = findViewById<EditText>(R.id.feedbackEdit).text.toString()
            // Blank or whitespace-only text stops here with a toast and keeps the page open.
            if (text.isBlank()) {
                toast("请输入反馈内容")
                return@setOnClickListener
            }
            // ACTION_SENDTO with a mailto URI lets only apps that handle mail receive the intent.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${AgreementContentActivity.email}"))
                .putExtra(Intent.EXTRA_SUBJECT, "意见反馈")
                .putExtra(Intent.EXTRA_TEXT, text)
            // The chooser lets the user pick among mail apps, and the activity finishes without
            // waiting for the result.
            startActivity(Intent.createChooser(intent, "意见反馈"))
            finish()
        }
    }
}
