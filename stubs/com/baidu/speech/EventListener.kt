// Stand-in for the Baidu speech SDK (microphone and cloud recogniser), not served here.
package com.baidu.speech

interface EventListener {
    fun onEvent(name: String?, params: String?, data: ByteArray?, offset: Int, length: Int)
}
