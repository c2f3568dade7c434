/*
 * Fills an about screen with the app's label, its version name, its launcher icon and a support
 * email. The back button finishes the activity.
 */
package com.renlalio.baselibrary.ui

import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.renlalio.baselibrary.R

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        ImmersionBar.with(this).init()
        findViewById<TextView>(R.id.titleText).text = "关于我们"
        findViewById<ImageView>(R.id.goBack).setOnClickListener { finish() }
        // Looks up this app's own package, so the version shown is the installed versionName.
        val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
        findViewById<TextView>(R.id.version).text = packageInfo.versionName
        findViewById<TextView>(R.id.appName).text =
            applicationInfo.loadLabel(packageManager)
        Glide.with(this)
            .load(R.drawable.ic_launcher)
            .into(findViewById<ImageView>(R.id.iv_icon))
        // The address comes from AgreementContentActivity's companion object, so both screens show
        // the same email.
        findViewById<TextView>(R.id.email).text = "客服邮箱：${AgreementContentActivity.email}"
    }
}
