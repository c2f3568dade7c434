/*
 * Boots the app under Robolectric, lets the launcher screen settle and records what it shows as
 * text lines and one PNG. The server must be started and its host copied into
 * BaseConstant.serverHost before the launch intent runs, since request code reads that field at
 * call time. printTexts walks the view tree depth first. The screenshot is drawn into a single
 * bitmap, screen first and each showing dialog over it.
 */
package com.valrobex.gouyu

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.speech.EventManagerFactory
import com.renlalio.baselibrary.BaseConstant
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.io.File

/**
 * The README's start: Robolectric hosts the app. It creates AppApplication from the manifest,
 * starts the stand-in server on this machine, launches the launcher activity, drives nothing,
 * prints the texts on the screen and saves target/start-screen.png.
 * Optional: -Dheard="..." is what the stand-in microphone hears.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val server = StandInServer().start()
        BaseConstant.serverHost = server.host
        EventManagerFactory.heardText = System.getProperty("heard")
        val app = RuntimeEnvironment.getApplication()
        // Reading homeActivityCls confirms that application setup assigned it, since an unset
        // lateinit would throw here.
        println("application: ${app.javaClass.name}, main-process setup done: ${BaseConstant.homeActivityCls.simpleName}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className)
            .asSubclass(android.app.Activity::class.java), launch).setup().get()
        // Twenty rounds of idling the main looper with 50 ms sleeps give background work about a
        // second to post its results.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        println("screen: ${activity.javaClass.name}")
        val decor = activity.window.decorView
        printTexts(decor)
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(shot)
        decor.draw(canvas)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach {
            println("dialog: ${it.javaClass.name}")
            val view = it.window!!.decorView
            printTexts(view)
            // Dims the whole shot before each dialog, so stacked dialogs darken it further.
            canvas.drawColor(0x66000000)
            canvas.save()
            // Centres the dialog: with a 1080-wide screen and an 800-wide dialog, the x offset is
            // 140.
            canvas.translate((decor.width - view.width) / 2f, (decor.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        val file = File("target/start-screen.png")
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
        server.stop()
    }

    private fun printTexts(view: View) {
        // An invisible or gone view hides its whole subtree, so none of its children are visited.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
