/*
 * A single shared wrapper over the app_config preferences file. The file is reopened through
 * BaseConstant.context on every access, so it only works once the application has set that
 * context.
 */
package com.renlalio.baselibrary.utils

import android.content.Context
import android.content.SharedPreferences
import com.renlalio.baselibrary.BaseConstant

class SPUtil private constructor() {

    companion object {
        private const val NAME = "app_config"
        private val spUtil = SPUtil()

        @JvmStatic
        fun getInstance() = spUtil

        val instance: SPUtil
            /**
             * The getter is renamed so Java sees instance() rather than a getInstance() that would
             * clash with the JvmStatic function.
             */
            @JvmName("instance") get() = spUtil
    }

    private val sp: SharedPreferences
        get() = BaseConstant.context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getString(key: String, default: String? = null): String? = sp.getString(key, default)

    fun getBoolean(key: String, default: Boolean = false) = sp.getBoolean(key, default)

    fun getInt(key: String, default: Int = 0) = sp.getInt(key, default)

    /**
     * Each put does its own apply, which updates memory at once and writes to disk in the
     * background.
     */
    fun putString(key: String, value: String?): SPUtil {
        sp.edit().putString(key, value).apply()
        return this
    }

    fun putBoolean(key: String, value: Boolean): SPUtil {
        sp.edit().putBoolean(key, value).apply()
        return this
    }

    fun putInt(key: String, value: Int): SPUtil {
        sp.edit().putInt(key, value).apply()
        return this
    }
}
