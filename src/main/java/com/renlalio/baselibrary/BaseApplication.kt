/*
 * Saves the application into both its own companion context and BaseConstant.context as soon as it
 * is created.
 */
package com.renlalio.baselibrary

import android.app.Application
import android.content.Context

open class BaseApplication : Application() {

    companion object {
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        BaseConstant.context = this
    }
}
