package com.renlalio.baselibrary

import android.content.Context

object BaseConstant {

    lateinit var context: Context

    lateinit var splashActivityCls: Class<*>

    lateinit var splashAdActivityCls: Class<*>

    lateinit var homeActivityCls: Class<*>

    /**
     * 渠道，下单与广告配置时带上
     */
    var channel = "_official"

    /**
     * Host and port of the account and ad-config server. Runs and tests point it at this machine.
     */
    var serverHost = "203.0.113.10:8080"
}
