package com.valrobex.gouyu.service

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.valrobex.gouyu.bean.AnimalBean

/**
 * 播放动物音频
 */
class PlayAudioService : Service() {

    private val callbacks = ArrayList<IPlayAudioCallback>()

    private val handler = Handler(Looper.getMainLooper())

    private var player: MediaPlayer? = null

    private var current: AnimalBean? = null

    override fun onBind(intent: Intent?) = PlayAudioBinder(this)

    fun addCallback(callback: IPlayAudioCallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun removeCallBack(callback: IPlayAudioCallback) {
        callbacks.remove(callback)
    }

    /**
     * Posted to the main thread in call order, after the caller's own work. Only onAudioPlay is
     * told at once, while the caller still holds the previous choice.
     */
    private fun notify(action: (IPlayAudioCallback) -> Unit) = handler.post { callbacks.toList().forEach(action) }

    /**
     * @param isLoop 循环播放，直到 [pause]
     */
    fun play(animal: AnimalBean, isLoop: Boolean = false) {
        if (animal != current || player == null) {
            player?.release()
            current = animal
            player = MediaPlayer.create(this, animal.sound) ?: return
            player?.setOnCompletionListener { notify { it.onAudioCompletion() } }
            callbacks.toList().forEach { it.onAudioPlay(animal) }
        } else {
            player?.seekTo(0)
        }
        player?.isLooping = isLoop
        player?.start()
        notify { it.onAudioResume() }
    }

    /**
     * May be called from any thread; the pause itself runs on the main thread.
     */
    fun pause() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { pause() }
            return
        }
        if (player?.isPlaying == true) {
            player?.pause()
            notify { it.onAudioPause() }
        }
    }

    override fun onDestroy() {
        player?.release()
        player = null
        super.onDestroy()
    }
}
