package com.renlalio.baselibrary.bean

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson

/**
 * 登录用户信息
 * @param vip 会员等级，0 为普通用户
 * @param type 第三方登录类型，手机号登录时为空
 */
data class LoginBean(
    val id: Int,
    val vip: Int,
    val mobile: String?,
    val password: String?,
    val openid: String?,
    val type: String?
) {
    companion object {
        private val userData = MutableLiveData<LoginBean?>(null)

        /**
         * 当前登录用户，未登录时为 null
         */
        val liveData: LiveData<LoginBean?> = userData

        /**
         * @param json 服务器返回的用户 JSON；"" 或 "null" 表示退出登录
         */
        fun updateUserInfo(json: String) {
            userData.value = if (json.isBlank() || json == "null") null
            else Gson().fromJson(json, LoginBean::class.java)
        }
    }
}
