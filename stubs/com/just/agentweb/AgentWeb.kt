// Stand-in for AgentWeb (not served here): a small replacement over android.webkit.WebView for
// the builder chain with(...).setAgentWebParent(...).useDefaultIndicator().createAgentWeb()
// .ready().go(url).
package com.just.agentweb

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Builds one WebView in go, adds it to the given parent and loads the URL; here
 * useDefaultIndicator adds no progress bar, unlike AgentWeb, which shows one.
 */
class AgentWeb private constructor(private val webView: WebView) {

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Builder(activity)
    }

    class Builder(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var layoutParams: ViewGroup.LayoutParams? = null

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams): Builder {
            this.parent = parent
            this.layoutParams = layoutParams
            return this
        }

        fun useDefaultIndicator() = this

        fun createAgentWeb() = this

        fun ready() = this

        @SuppressLint("SetJavaScriptEnabled")
        fun go(url: String): AgentWeb {
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            webView.webViewClient = WebViewClient()
            parent?.addView(webView, layoutParams)
            webView.loadUrl(url)
            return AgentWeb(webView)
        }
    }

    inner class WebLifeCycle {
        fun onDestroy() = webView.destroy()
    }

    val webLifeCycle = WebLifeCycle()

    fun destroy() {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }
}
