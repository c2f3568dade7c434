/*
 * Counts started activities. When the count drops to zero the app is marked as in the background,
 * and the next start from zero launches splashAdActivityCls over the activity coming back.
 */
package com.valrobex.gouyu

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.renlalio.baselibrary.BaseConstant

/**
 * 从后台回到前台时在当前页面上显示开屏广告
 */
class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    private var startedCount = 0

    private var isBackground = false

    override fun onActivityStarted(activity: Activity) {
        // The count is read before it is incremented, so this fires only on the first start. At
        // cold start isBackground is false and nothing launches.
        if (startedCount++ == 0 && isBackground) {
            isBackground = false
            // Skipped when the returning screen is already one of the splash screens.
            if (activity.javaClass != BaseConstant.splashActivityCls && activity.javaClass != BaseConstant.splashAdActivityCls) {
                activity.startActivity(Intent(activity, BaseConstant.splashAdActivityCls))
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (--startedCount == 0) isBackground = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
