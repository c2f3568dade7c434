/*
 * Reads the page's AdPager JSON from SPUtil under pageKey and fills up to two views: the banner
 * container, and a main container that gets the native ad, or the splash ad on start_page. showAd
 * marks the controller as requested, so a container set later through setContainer is filled at
 * once. On the splash page the activity moves on when the ad closes, after three seconds, or
 * immediately when no splash ad is configured.
 */
package com.valrobex.adlibrary.manager

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.SPUtil
import com.valrobex.adlibrary.SplashActivity
import com.valrobex.adlibrary.ad.GDT_AD
import com.valrobex.adlibrary.ad.TT_AD
import com.valrobex.adlibrary.bean.AdPager

/**
 * 按页面配置展示广告
 * @param pageKey 页面 key，"start_page" 为开屏
 */
class AdController(private val activity: Activity, private val pageKey: String) {

    companion object {
        private const val SPLASH_PAGE = "start_page"
        private const val SPLASH_TIME = 3000L

        /** The application that hid the ads: hiding lasts while this app runs. */
        private var hiddenFor: Context? = null

        /**
         * 会员不再显示广告
         */
        fun hideAd() {
            // Compared by identity in config, so ads stay hidden only while this same application
            // context exists.
            hiddenFor = BaseConstant.context
        }
    }

    private var container: ViewGroup? = null
    private var bannerContainer: FrameLayout? = null
    private var isRequested = false

    fun setContainer(viewGroup: ViewGroup): AdController {
        container = viewGroup
        if (isRequested) showInContainer(config())
        return this
    }

    fun setBannerContainer(frameLayout: FrameLayout): AdController {
        bannerContainer = frameLayout
        return this
    }

    /**
     * A missing key, bad JSON or hidden ads all yield null, which show treats as nothing to
     * display.
     */
    private fun config(): AdPager? = if (hiddenFor === BaseConstant.context) null else try {
        Gson().fromJson(SPUtil.getInstance().getString(pageKey), AdPager::class.java)
    } catch (e: Exception) {
        null
    }

    fun showAd() {
        isRequested = true
        val config = config()
        show(bannerContainer, config?.banner)
        showInContainer(config)
    }

    /**
     * 开屏页在广告结束或没有广告时继续：SplashActivity 进入首页，其余页面关闭
     */
    private fun showInContainer(config: AdPager?) {
        if (pageKey != SPLASH_PAGE) {
            show(container, config?.native)
        } else if (show(container, config?.splash) { endSplash() }) {
            Handler(Looper.getMainLooper()).postDelayed({ endSplash() }, SPLASH_TIME)
        } else {
            endSplash()
        }
    }

    private fun endSplash() {
        if (activity is SplashActivity) activity.gotoHome() else activity.finish()
    }

    private fun show(group: ViewGroup?, item: AdPager.AdItem?, onClose: () -> Unit = {}): Boolean {
        // Cleared before the checks, so turning an ad off also removes the one shown earlier.
        group?.removeAllViews()
        if (group == null || item?.status != true) return false
        // Any platform other than gdt, including null, goes to TT_AD.
        group.addView(if (item.platform == "gdt") GDT_AD.createAdView(activity, onClose) else TT_AD.createAdView(activity, onClose))
        return true
    }
}
