/*
 * Listener contract for a player to report a new clip, playing, pausing and finishing.
 */
package com.valrobex.gouyu.service

import com.valrobex.gouyu.bean.AnimalBean

/**
 * 播放状态回调，均在主线程
 */
interface IPlayAudioCallback {

    /** 开始播放新的音频 */
    fun onAudioPlay(animal: AnimalBean)

    /** 音频正在播放 */
    fun onAudioResume()

    fun onAudioPause()

    fun onAudioCompletion()
}
