/*
 * Base for the Robolectric tests. Before each test it starts a local server, points
 * BaseConstant.serverHost at it, resets static app state and binds PlayAudioService, so the app's
 * bindService reaches the instance held in audio. Server replies arrive on other threads, so
 * waitFor runs the main looper in real time. idleFor instead advances the looper clock for timed
 * work such as audio completion. listen records the service's callbacks into events in the order
 * they happen.
 */
package com.valrobex.gouyu

import android.app.Activity
import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.baidu.speech.EventManagerFactory
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.SPUtil
import com.tencent.tauth.Tencent
import com.valrobex.gouyu.adapter.AnimalAdapter
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.service.IPlayAudioCallback
import com.valrobex.gouyu.service.PlayAudioService
import com.valrobex.gouyu.ui.activity.HomeActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import standin.StandInServer

/** Shared set-up: the stand-in server on this machine, the bound audio service, a signed-out user. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    lateinit var server: StandInServer
    lateinit var audio: PlayAudioService

    @Before
    fun startServer() {
        server = StandInServer().start()
        BaseConstant.serverHost = server.host
        // These values live in static fields that outlast a single test in the same process, so
        // each one is reset here: no user, a silent microphone, no open id and no selected sounds.
        LoginBean.updateUserInfo("")
        EventManagerFactory.heardText = null
        Tencent.signedInOpenId = null
        AnimalAdapter.selectorTag.clear()
        // Every media source reports a 500 ms duration with no preparation delay. The sound-board
        // tests idle 600 ms to reach completion.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        audio = Robolectric.setupService(PlayAudioService::class.java)
        // Binding to PlayAudioService now returns this binder, so the app's connection and
        // listen() share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayAudioService::class.java), audio.onBind(null))
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until [done] holds (server replies arrive on other threads). */
    fun waitFor(ms: Long = 5000, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        // The loop runs at least once. On timeout it returns without failing, and the next
        // assertion reports the problem. With the default condition it simply idles for ms of real
        // time.
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    fun grantRecord() = shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)

    fun home(): HomeActivity {
        grantRecord()
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { waitFor(100) }
    }

    /** Opens the activity that was last started, as the system would. */
    fun <T : Activity> opened(cls: Class<T>): T {
        // nextStartedActivity removes the intent from the queue, so each call consumes one start.
        val intent = shadowOf(app).nextStartedActivity
        org.junit.Assert.assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<TextView>(id).setText(text)

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun sp() = SPUtil.getInstance()

    /** Registers [phone] with [password] through the app's own account calls. */
    fun account(phone: String, password: String) {
        val login = RegisterLogin(app)
        var sent = false
        // The failure callbacks are empty, so a failed step only waits out the 5 s default. sent
        // is set by the code request and cleared by the registration, which uses the code the
        // server issued for this phone.
        login.requestVerificationCode(phone, { sent = true }, {})
        waitFor { sent }
        login.registerPhone(phone, password, server.codeFor(phone)!!, { sent = false }, {})
        waitFor { !sent }
    }

    /** Records what the audio service tells its callbacks. */
    val events = ArrayList<String>()

    fun listen() = audio.addCallback(object : IPlayAudioCallback {
        override fun onAudioPlay(animal: AnimalBean) { events.add("play ${animal.id}") }
        override fun onAudioResume() { events.add("resume") }
        override fun onAudioPause() { events.add("pause") }
        override fun onAudioCompletion() { events.add("completion") }
    })

    fun idleFor(ms: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

}
