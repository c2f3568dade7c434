// Stand-in for the Baidu speech SDK's log helper, not served here.
package com.baidu.speech.utils

import android.util.Log

object LogUtil {
    @JvmStatic
    fun e(msg: String) {
        Log.e("BaiduSpeech", msg)
    }
}
