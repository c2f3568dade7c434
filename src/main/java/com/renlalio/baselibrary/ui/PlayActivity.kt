/*
 * Builds a WebView with JavaScript on, shows it and loads the URL that getIntent placed in the
 * intent.
 */
package com.renlalio.baselibrary.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * 未安装支付客户端时在此打开支付页面
 */
class PlayActivity : AppCompatActivity() {

    companion object {
        private const val URL_KEY = "url_key"

        fun getIntent(context: Context, url: String): Intent =
            Intent(context, PlayActivity::class.java).putExtra(URL_KEY, url)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links inside this WebView rather than handing them
        // to another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // With no URL extra, onCreate returns here and the WebView stays blank.
        webView.loadUrl(intent.getStringExtra(URL_KEY) ?: return)
    }
}
