/*
 * Tests speech translation on home. Pressing the person icon records through EventManager, which
 * reports EventManagerFactory.heardText, and the app shows the text and plays a dog sound on the
 * bound audio service. Pressing an animal button shows a saying, and each use lowers a free count
 * in preferences. Once the trial is used up, a non-member is sent to membership.
 */
package com.valrobex.gouyu

import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher
import com.baidu.speech.EventManagerFactory
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.utils.permission.PermissionDialog
import com.renlalio.baselibrary.utils.permission.PermissionPopDialog
import com.valrobex.gouyu.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TranslationTest : AppTest() {

    /** Holds the view for [ms], then releases it. */
    fun hold(home: HomeActivity, id: Int, ms: Long = 300) {
        // Press state alone drives recording here. The real sleep is the recorded length, and
        // idleFor(10) after each change runs the posted recogniser events.
        home.findViewById<View>(id).isPressed = true
        idleFor(10)
        Thread.sleep(ms)
        home.findViewById<View>(id).isPressed = false
        idleFor(10)
    }

    @Test
    fun speechShowsTextAndAnimalAnswersAsLongAsRecorded() {
        grantRecord()
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get().also { waitFor(100) }
        listen()
        EventManagerFactory.heardText = "你好呀"
        hold(home, R.id.peopleIcon)
        assertEquals("你好呀", text(home, R.id.recognitionResult))
        // Which dog sound answers is not fixed, so any dog id is accepted.
        assertTrue(events[0], AnimalResources.dogResources.any { events[0] == "play ${it.id}" })
        waitFor { events.last() == "pause" }
        assertEquals("pause", events.last())
        // One translation lowers free_count_1 from its default of 3 to 2.
        assertEquals(2, sp().getInt("free_count_1", 3))
        controller.destroy()
        // Destroying home unbinds the audio service.
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
    }

    @Test
    fun silenceShowsItsError() {
        val home = home()
        hold(home, R.id.peopleVoice)
        // With heardText null the recogniser finishes with error 7, which the app shows as this
        // message.
        assertEquals("没有检测到你说话，请避开嘈杂的环境等", text(home, R.id.recognitionResult))
    }

    @Test
    fun catSwitchAndSayings() {
        val home = home()
        click(home, R.id.catButton)
        assertEquals(home.findViewById<View>(R.id.cat), home.findViewById<ViewSwitcher>(R.id.animalSwitcher).currentView)
        assertTrue(home.findViewById<View>(R.id.catButton).isSelected)
        home.findViewById<View>(R.id.cat).isPressed = true
        // While cat is held, the recognising text shows; on release a cat saying replaces it.
        assertEquals("正在识别.....", text(home, R.id.animalSpeak))
        home.findViewById<View>(R.id.cat).isPressed = false
        val first = text(home, R.id.animalSpeak)
        assertTrue(first in AnimalResources.catSaying)
        hold(home, R.id.animalVoice, 0)
        assertNotEquals(first, text(home, R.id.animalSpeak))
        // Two cat-side uses leave free_count_2 at 1.
        assertEquals(1, sp().getInt("free_count_2", 3))
    }

    @Test
    fun usedUpTrialOpensMembershipButMemberGoesOn() {
        val home = home()
        repeat(3) { hold(home, R.id.dog, 0) }
        // Three dog uses fit within the trial, so nothing starts yet.
        assertNull(shadowOf(app).peekNextStartedActivity())
        for (user in listOf("", """{"id":7,"vip":0}""")) {
            LoginBean.updateUserInfo(user)
            hold(home, R.id.dog, 0)
            opened(OpenMemberActivity::class.java)
            // The queue is cleared so the next round's opened sees only its own start.
            shadowOf(app).clearNextStartedActivities()
        }
        LoginBean.updateUserInfo("""{"id":7,"vip":1}""")
        hold(home, R.id.dog, 0)
        // A member gets past the used-up trial: nothing starts and a dog saying shows.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(text(home, R.id.animalSpeak) in AnimalResources.dogSaying)
    }

    @Test
    fun missingPermissionIsExplainedThenAsked() {
        // There is no grantRecord here, so the press first shows the explanation dialog, and its
        // confirm button leads to the system request.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.peopleIcon).isPressed = true
        val dialog = ShadowDialog.getLatestDialog() as PermissionDialog
        assertEquals("我们将向您申请录音权限，该权限将用于录制音频", dialog.findViewById<TextView>(R.id.tv_msg).text)
        dialog.findViewById<View>(R.id.confirmBtn).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is PermissionPopDialog)
        assertEquals(listOf(android.Manifest.permission.RECORD_AUDIO), shadowOf(home).lastRequestedPermission.requestedPermissions.toList())
    }
}
