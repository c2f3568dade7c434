// Stand-in for the Baidu speech SDK (microphone and cloud recogniser), not served here.
// What it "hears" is EventManagerFactory.heardText, given by a run or a test. On asr.start it
// sends asr.ready, then asr.begin and asr.partial with the heard text; on asr.stop asr.end and
// asr.finish with error 0, or error 7 when it heard nothing; asr.cancel answers asr.cancel.
// Every event carries JSON params and reaches the listeners on the main thread.
package com.baidu.speech

import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject

class EventManager internal constructor() {

    private val listeners = ArrayList<EventListener>()
    private val handler = Handler(Looper.getMainLooper())
    private var heard: String? = null

    fun registerListener(listener: EventListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: EventListener) {
        listeners.remove(listener)
    }

    fun send(name: String, params: String?, data: ByteArray?, offset: Int, length: Int) {
        when (name) {
            "asr.start" -> {
                heard = EventManagerFactory.heardText
                event("asr.ready", JSONObject())
                heard?.let {
                    event("asr.begin", JSONObject())
                    event("asr.partial", JSONObject().put("results_recognition", JSONArray().put(it)))
                }
            }
            "asr.stop" -> {
                if (heard != null) event("asr.end", JSONObject())
                event("asr.finish", JSONObject().put("error", if (heard != null) 0 else 7))
                heard = null
            }
            "asr.cancel" -> {
                heard = null
                event("asr.cancel", JSONObject())
            }
        }
    }

    private fun event(name: String, params: JSONObject) {
        handler.post { listeners.toList().forEach { it.onEvent(name, params.toString(), null, 0, 0) } }
    }
}
