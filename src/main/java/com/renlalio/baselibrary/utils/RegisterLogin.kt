package com.renlalio.baselibrary.utils

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.bean.ResultBean
import org.json.JSONObject

/**
 * 账号接口：注册、登录、第三方登录、修改密码、注销
 */
class RegisterLogin(context: Context) {

    /** One request queue serves every screen's RegisterLogin, as AdUtil keeps one for itself. */
    private val queue = sharedQueue ?: Volley.newRequestQueue(context.applicationContext).also { sharedQueue = it }

    private companion object {
        /**
         * Created by the first RegisterLogin and reused by later ones. It is built on the
         * application context, so no activity is held.
         */
        var sharedQueue: RequestQueue? = null
    }

    private fun post(path: String, params: Map<String, String>, success: (String) -> Unit, failure: (String) -> Unit) {
        queue.add(object : StringRequest(Request.Method.POST, "http://${BaseConstant.serverHost}/user/$path",
            { success(it) }, { failure("网络连接失败") }) {
            override fun getParams() = params
        })
    }

    /**
     * 应答 ret 为 200 时把 data 中的用户交给 [LoginBean]，否则把 msg 交给 failure
     * @param onlyChanged 为 true 时（支付后刷新）用户信息未变则不再通知
     */
    private fun login(path: String, params: Map<String, String>, success: () -> Unit, failure: (String) -> Unit,
                      onlyChanged: Boolean = false) {
        // Volley hands responses over on the main thread, so setting the LiveData value inside
        // this callback is allowed.
        post(path, params, {
            val json = JSONObject(it)
            if (json.optInt("ret") == 200) {
                val user = json.getJSONObject("data").toString()
                // Data-class equality compares all six fields. On a refresh where, say, vip is
                // still 0, the value is left alone and observers are not woken, yet success still
                // runs.
                if (!onlyChanged || Gson().fromJson(user, LoginBean::class.java) != LoginBean.liveData.value) {
                    LoginBean.updateUserInfo(user)
                }
                success()
            } else {
                // A missing msg falls back to 登录失败.
                failure(json.optString("msg", "登录失败"))
            }
        }, failure)
    }

    private fun result(json: String) = Gson().fromJson(json, ResultBean::class.java)

    fun requestVerificationCode(phone: String, success: (String) -> Unit, failure: (String) -> Unit) =
        post("sendCode", mapOf("phone" to phone), success, failure)

    fun registerPhone(phone: String, password: String, code: String, success: (String) -> Unit, failure: (String) -> Unit) =
        post("register", mapOf("phone" to phone, "password" to password, "code" to code), success, failure)

    fun modifyPassword(phone: String, password: String, code: String, success: (String) -> Unit, failure: (String) -> Unit) =
        post("modifyPassword", mapOf("phone" to phone, "password" to password, "code" to code), success, failure)

    fun loginPhone(phone: String, password: String, success: () -> Unit, failure: (String) -> Unit, isRefresh: Boolean = false) =
        login("login", mapOf("phone" to phone, "password" to password), success, failure, isRefresh)

    fun checkRegister(openId: String, type: String, success: (ResultBean) -> Unit, failure: (String) -> Unit) =
        post("checkRegister", mapOf("openid" to openId, "type" to type), { success(result(it)) }, failure)

    fun thirdRegister(openId: String, type: String, success: (ResultBean) -> Unit, failure: (String) -> Unit) =
        post("thirdRegister", mapOf("openid" to openId, "type" to type), { success(result(it)) }, failure)

    fun doThirdlyLogin(openId: String, type: String, success: () -> Unit, failure: (String) -> Unit) =
        login("thirdLogin", mapOf("openid" to openId, "type" to type), success, failure)

    fun writeOff(id: Int, success: () -> Unit, failure: (String) -> Unit) =
        post("writeOff", mapOf("id" to id.toString()), {
            // Only ret 200 counts as done. Any other ret passes msg to failure, or an empty string
            // when msg is null.
            result(it).run { if (ret == 200) success() else failure(msg.orEmpty()) }
        }, failure)
}
