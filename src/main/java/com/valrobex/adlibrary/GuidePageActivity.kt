/*
 * A first-run guide that shows three inflated pages in a ViewPager. It uses one button to step
 * through them. A page-change listener records the selected index and switches the button label on
 * the last page. On the last page a tap opens the home activity, stores isGuide as false and
 * finishes. Before that, a tap advances the pager by one page, which fires the listener again.
 */
package com.valrobex.adlibrary

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.gyf.immersionbar.ImmersionBar
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.SPUtil

class GuidePageActivity : AppCompatActivity() {

    /**
     * Holds the pages in display order, and its size sets the last index for both the listener and
     * the button.
     */
    private var container = ArrayList<View>()

    /**
     * Changed only in onPageSelected; it starts at 0 to match the pager's first page.
     */
    private var currentPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide_page)
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(true)
            .init()

        initVPData()

        initEvent()
    }

    private fun initEvent() {
        findViewById<ViewPager>(R.id.vp_guide).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // With three pages the last index is 2, so page 2 gets the finishing label and
                // pages 0 and 1 get the next-step label.
                if (position == container.size - 1) {
                    findViewById<Button>(R.id.btn_OK).text = "确定"
                } else {
                    findViewById<Button>(R.id.btn_OK).text = "下一步"
                }
                currentPosition = position
            }
        })
        findViewById<Button>(R.id.btn_OK).setOnClickListener {
            // Once isGuide is stored as false, SplashActivity.gotoHome opens home directly on
            // later launches. Elsewhere setCurrentItem moves from, say, 0 to 1, and onPageSelected
            // then updates currentPosition.
            if (currentPosition == container.size - 1) {
                startActivity(Intent(this, BaseConstant.homeActivityCls))
                SPUtil.getInstance().putBoolean("isGuide", false)
                finish()
            } else {
                findViewById<ViewPager>(R.id.vp_guide).setCurrentItem(currentPosition + 1)
            }
        }
    }

    private fun initVPData() {
        // Inflated with no parent so that the adapter can attach each page to the pager itself.
        container.add(LayoutInflater.from(this).inflate(R.layout.item_guide_one, null))
        container.add(LayoutInflater.from(this).inflate(R.layout.item_guide_two, null))
        container.add(LayoutInflater.from(this).inflate(R.layout.item_guide_three, null))

        findViewById<ViewPager>(R.id.vp_guide).adapter = GuidePagerVPAdapter(container)
    }

    class GuidePagerVPAdapter(list: ArrayList<View>) : PagerAdapter() {
        var listData = ArrayList<View>()

        init {
            // The adapter copies the list, so later changes to container are not seen by the
            // pager.
            listData = ArrayList(list)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Each page's key object is the view itself, since instantiateItem returns it.
            return view == obj
        }

        override fun getCount(): Int {
            return listData.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            container.addView(listData[position])
            return listData[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {

            // Removes the same view that instantiateItem added; views stay in listData and are
            // added again, not rebuilt.
            container.removeView(listData[position])
        }

    }
}
