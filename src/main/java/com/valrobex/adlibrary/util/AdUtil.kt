/*
 * Fetches the ad configuration from the server with a Volley GET that expects a JSON object, and
 * writes the URL and then the reply or error to the log; nothing else is done with the result.
 */
package com.valrobex.adlibrary.util

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.eLog
import org.json.JSONObject

object AdUtil {
    /**
     * Created on first use from BaseConstant.context, so that context must be set before the first
     * askADConfig call.
     */
    private val queue by lazy { Volley.newRequestQueue(BaseConstant.context) }

    /**
     * Omitted arguments are evaluated on each call, reading the installed version name, channel
     * and package name at that moment.
     */
    fun askADConfig(
        version: String = BaseConstant.context.packageManager.getPackageInfo(BaseConstant.context.packageName, 0).versionName,
        channel: String = BaseConstant.channel,
        name: String = BaseConstant.context.packageName,
    ) {
        val url = "http://${BaseConstant.serverHost}/ytkapplicaton/anSheshoufanyi?name=${name}&version=$version&channel=${channel}"
        eLog(url, "广告url")

        // Every call shares one request queue. The reply and any error are only logged.
        queue.add(
            JsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener<JSONObject> { response -> eLog(response.toString(), "广告配置") },
                Response.ErrorListener { error -> eLog(error.toString(), "广告配置") })
        )
    }
}
