/*
 * Returned from onBind so bound clients can call the service object directly.
 */
package com.valrobex.gouyu.service

import android.os.Binder

class PlayAudioBinder(private val service: PlayAudioService) : Binder() {

    fun getService() = service
}
