// Stand-in for the QQ sign-in SDK (a sign-in service, not served here). login answers
// onComplete with access_token, expires_in and the openid of the QQ account that a run or test
// has signed in here (signedInOpenId), else onCancel.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import org.json.JSONObject

class Tencent private constructor() {

    companion object {
        /** The QQ account signed in on this device; null when none. Set by a run or test. */
        @JvmStatic
        var signedInOpenId: String? = null

        @JvmStatic
        fun createInstance(appId: String, context: Context) = Tencent()

        @JvmStatic
        fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener) = false

        @JvmStatic
        fun handleResultData(data: Intent?, listener: IUiListener) = false
    }

    var openId: String? = null

    fun setAccessToken(token: String, expiresIn: String) {
    }

    fun login(activity: Activity, scope: String, listener: IUiListener): Int {
        val openId = signedInOpenId ?: return 0.also { listener.onCancel() }
        listener.onComplete(JSONObject().put("access_token", "token-$openId").put("expires_in", "7776000").put("openid", openId))
        return 0
    }
}
