/*
 * Runs start-up setup only in the main process: it initialises both ad SDKs, records the splash,
 * splash-ad and home activity classes in BaseConstant, and registers lifecycle callbacks. Any
 * other process only logs and skips all of it.
 */
package com.valrobex.gouyu

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.valrobex.adlibrary.SplashActivity
import com.valrobex.adlibrary.SplashActivityAD
import com.valrobex.adlibrary.ad.GDT_AD
import com.valrobex.adlibrary.ad.TT_AD
import com.valrobex.gouyu.ui.activity.HomeActivity
import com.renlalio.baselibrary.BaseApplication
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.eLog

class AppApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()

        val appProcesses = (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
        // A process whose name differs from the package name, or an empty match giving a null pid,
        // compares unequal to myPid and counts as non-main.
        val isMainProcess = appProcesses.firstOrNull { it.processName == packageName }?.pid == Process.myPid()
        if (isMainProcess) {

            TT_AD.init(this)
            GDT_AD.init(this)

            BaseConstant.splashActivityCls = SplashActivity::class.java
            BaseConstant.splashAdActivityCls = SplashActivityAD::class.java
            BaseConstant.homeActivityCls = HomeActivity::class.java

            registerActivityLifecycleCallbacks(LifecycleCallbacks())
        } else {
            eLog("结束非主进程初始化")
        }
    }

}
