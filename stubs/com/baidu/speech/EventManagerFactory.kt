// Stand-in for the Baidu speech SDK (microphone and cloud recogniser), not served here.
package com.baidu.speech

import android.content.Context

object EventManagerFactory {

    /** What the stand-in microphone hears while recording; null is silence. Set by a run or test. */
    @JvmStatic
    var heardText: String? = null

    @JvmStatic
    fun create(context: Context?, name: String) = EventManager()
}
