/*
 * Shows one of two agreement texts, picked by an intent extra. Callers build the intent with
 * getIntent, which stores the AgreementType's name. onCreate reads the name back with valueOf,
 * sets the title, and formats the matching string resource with the app label, company and email.
 */
package com.renlalio.baselibrary.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.renlalio.baselibrary.R

class AgreementContentActivity : AppCompatActivity() {

    companion object {
        @JvmField
        val email = "service@support.example"
        private val company = "示例工作室"
        private const val TYPE_KEY = "agreement_flag"

        fun getIntent(context: Context, type: AgreementType): Intent {
            val intent = Intent(context, AgreementContentActivity::class.java)
            // The enum's name is stored as a String extra. It must match a constant name exactly,
            // or valueOf in onCreate fails.
            intent.putExtra(TYPE_KEY, type.name)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement_content_base)
        ImmersionBar.with(this).init()
        val typeString = intent.getStringExtra(TYPE_KEY)
        // If the extra is missing, the screen falls back to fuwu. A string that names no
        // AgreementType makes valueOf throw IllegalArgumentException.
        val type = typeString?.let { AgreementType.valueOf(it) } ?: AgreementType.fuwu
        when (type) {
            AgreementType.yinsi -> {
                findViewById<TextView>(R.id.titleText).text = "隐私政策"
                yinSi()
            }
            AgreementType.fuwu -> {
                findViewById<TextView>(R.id.titleText).text = "服务协议"
                fuwu()
            }
        }
        findViewById<ImageView>(R.id.goBack).setOnClickListener { finish() }
    }

    private fun fuwu() {
        // The three format arguments go in this order, app label, company, email, and fill the
        // resource's placeholders in that order.
        findViewById<TextView>(R.id.agreementContent).text =
            getString(
                R.string.userAgreement,
                packageManager.getApplicationLabel(applicationInfo),
                company,
                email
            )
    }


    /**
     * Same as fuwu, but formats the privacyStatement resource.
     */
    private fun yinSi() {
        findViewById<TextView>(R.id.agreementContent).text =
            getString(
                R.string.privacyStatement,
                packageManager.getApplicationLabel(applicationInfo),
                company,
                email
            )
    }
}
