/*
 * Tests the home screen: tab labels, the drawer and its lock per page, and the sound boards that
 * play through the bound audio service. slide advances about 960 ms of looper time in sixty 16 ms
 * steps, calling computeScroll after each to move the drawer's settle animation on. board finds a
 * page's view by its title, because the pager keeps several pages as children in no fixed order.
 */
package com.valrobex.gouyu

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.valrobex.adlibrary.ExitDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class HomeTest : AppTest() {

    /** Robolectric draws no frames, so the drawer's slide is stepped here. */
    fun slide(drawer: DrawerLayout) = repeat(60) { idleFor(16); drawer.computeScroll() }

    @Test
    fun tabsAndDrawer() {
        val home = home()
        val tabs = home.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("首页", "狗语", "猫语", "动物园"), (0 until tabs.tabCount).map {
            tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tabItemTitle).text.toString()
        })
        assertTrue(tabs.getTabAt(3)!!.customView!!.findViewById<ImageView>(R.id.tabItemIcon).drawable != null)
        val drawer = home.findViewById<DrawerLayout>(R.id.drawerLayout)
        click(home, R.id.openDraw)
        slide(drawer)
        assertTrue(drawer.isDrawerOpen(Gravity.START))
        // Back with the drawer open closes it and shows no exit dialog.
        home.onBackPressed()
        slide(drawer)
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        assertFalse(ShadowDialog.getLatestDialog() is ExitDialog)
        // A second tap on openDraw closes the drawer it just opened.
        click(home, R.id.openDraw)
        slide(drawer)
        click(home, R.id.openDraw)
        slide(drawer)
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        // The lock follows the page: the drawer is locked closed on page 2 and unlocked on page 0.
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START))
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START))
    }

    private fun board(page: Int): Pair<View, RecyclerView> {
        val home = home()
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = page
        idleFor(100)
        val pager = home.findViewById<ViewPager>(R.id.viewPager)
        val boardView = (0 until pager.childCount).map { pager.getChildAt(it) }.first {
            // Index 0 of the titles is empty, so board is only used for pages 1 to 3. first throws
            // if no child has the title.
            it.findViewById<TextView>(R.id.animalTitle)?.text == listOf("", "狗语合集", "猫语合集", "动物园")[page]
        }
        return boardView to boardView.findViewById(R.id.animalRecycler)
    }

    /**
     * A holder exists only for laid-out positions; for any other position the !! fails.
     */
    private fun cell(list: RecyclerView, i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun soundBoardPlaysTappedSoundOnce() {
        val (_, list) = board(3)
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals("牛", (cell(list, 0).findViewById<TextView>(R.id.voiceName)).text)
        listen()
        cell(list, 1).performClick()
        idleFor(10)
        // Position 1 of the zoo board is id 22, and a tap gives play followed by resume.
        assertEquals(listOf("play 22", "resume"), events)
        assertEquals(View.VISIBLE, cell(list, 1).findViewById<View>(R.id.playPausee).visibility)
        cell(list, 2).performClick()
        idleFor(10)
        assertEquals(listOf("play 22", "resume", "play 23", "resume"), events)
        // Tapping another cell hides the first cell's indicator.
        assertEquals(View.INVISIBLE, cell(list, 1).findViewById<View>(R.id.playPausee).visibility)
        // 600 ms passes the 500 ms length set in AppTest, so completion fires and the indicator
        // hides.
        idleFor(600)
        assertEquals("completion", events.last())
        assertEquals(View.INVISIBLE, cell(list, 2).findViewById<View>(R.id.playPausee).visibility)
        repeat(2) { cell(list, 2).performClick(); idleFor(10) }
        idleFor(600)
        assertEquals(View.INVISIBLE, cell(list, 2).findViewById<View>(R.id.playPausee).visibility)
        // No zoo id may remain in the static selection set once playback has ended.
        assertTrue(AnimalResources.zooResources.none { it.id in com.valrobex.gouyu.adapter.AnimalAdapter.selectorTag })
    }

    @Test
    fun leavingBoardPauses() {
        val (_, list) = board(1)
        listen()
        cell(list, 0).performClick()
        // Switching to page 2 while a dog sound plays makes the service pause.
        list.rootView.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        idleFor(10)
        assertEquals("pause", events.last())
    }
}
