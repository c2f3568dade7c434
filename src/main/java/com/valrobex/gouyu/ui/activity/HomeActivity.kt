/*
 * Hosts a four-page tabbed pager beside a side drawer of settings and account controls, and binds
 * to PlayAudioService for playback. A LiveData observer on the login state switches the drawer
 * between its logged-out and logged-in views and hides ads for members. Once the service connects,
 * each ChooseAudioFragment in the pager gets an action that stores a play count and starts
 * playback. The service reports completions back through IPlayAudioCallback, and onAudioCompletion
 * pauses playback once that count runs out. The service is bound at the end of onCreate and
 * unbound in onDestroy.
 */
package com.valrobex.gouyu.ui.activity

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.valrobex.adlibrary.ExitDialog
import com.valrobex.adlibrary.bean.AdPager
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.gouyu.R
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.service.IPlayAudioCallback
import com.valrobex.gouyu.service.PlayAudioBinder
import com.valrobex.gouyu.service.PlayAudioService
import com.valrobex.gouyu.ui.fragment.Animal
import com.valrobex.gouyu.ui.fragment.CatDogVoiceFragment
import com.valrobex.gouyu.ui.fragment.ChooseAudioFragment
import com.valrobex.gouyu.ui.fragment.TranslationFragment
import com.renlalio.baselibrary.BaseApplication
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.AboutActivity
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.ui.AgreementType
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.ui.SignActivity
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.toast
import kotlinx.android.synthetic.main.activity_main.*

class HomeActivity : AppCompatActivity(), IPlayAudioCallback {

    private val adController by lazy {
        AdController(this, "setting_page")
    }

    // Mirrors the vip field of the current LoginBean and is null while logged out; vip_purchase
    // reads it to choose between opening the membership page and showing a toast.
    private var vipGrade: Int? = null

    // Index order must match tabTitle and tabIcon, because the tab loop in onCreate reads all
    // three by the same index. The adapter returns these same instances rather than creating new
    // ones.
    private val fragments = arrayOf<Fragment>(
        TranslationFragment(),
        CatDogVoiceFragment.newInstance(Animal.dog),
        CatDogVoiceFragment.newInstance(Animal.cat),
        CatDogVoiceFragment.newInstance(Animal.zoo)
    )

    private val tabTitle = arrayOf("首页", "狗语", "猫语", "动物园")

    private val tabIcon = arrayOf(
        R.drawable.selector_translation,
        R.drawable.selector_dog,
        R.drawable.selector_cat,
        R.drawable.selector_zoo
    )

    // Stays null until onServiceConnected runs, which is why every call on it uses a safe call.
    private var playAudioService: PlayAudioService? = null

    // Remaining plays for the chosen audio. For example, a count of 3 drops to 2, 1 and then 0
    // over three completions, and the third completion pauses playback.
    internal var playCount = 1

    companion object {
        private const val LOGIN_CODE = 11
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImmersionBar.with(this).run {
            statusBarColor(android.R.color.white)
            statusBarDarkFont(true)
            init()
        }

        setContentView(R.layout.activity_main)

        initDrawerEvent()

        // A null value means logged out. showNext is called only when the wanted child is not
        // already showing, so repeated emissions of the same state don't flip the switcher back.
        LoginBean.liveData.observe(this, Observer {
            vipGrade = it?.vip
            if (it == null) {
                if (viewSwitcher.currentView != logIn) {
                    viewSwitcher.showNext()
                }
                writeOff.visibility = View.GONE
                un_login.visibility = View.GONE
            } else {
                // A vip of 0 marks a regular user, who is offered the membership button; any other
                // value hides ads and that button.
                loginUser.text = if (it.vip == 0) {
                    openMembers.visibility = View.VISIBLE
                    "普通用户:${it.id}"
                } else {
                    AdController.hideAd()
                    openMembers.visibility = View.GONE
                    "会员用户:${it.id}"
                }
                if (viewSwitcher.currentView != signView) {
                    viewSwitcher.showNext()
                }
                writeOff.visibility = View.VISIBLE
                un_login.visibility = View.VISIBLE
            }
        })

        // With this behavior only the visible page reaches the resumed state, and the other pages
        // stay started.
        viewPager.adapter =
            object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount() = fragments.size

                override fun getItem(position: Int) = fragments[position]
            }

        tabs.setupWithViewPager(viewPager)

        // A limit of 4 is at least the three off-screen pages, so none of the four pages is
        // destroyed while swiping.
        viewPager.offscreenPageLimit = 4
        // setupWithViewPager has already created one tab per adapter page, so this loop only swaps
        // in custom views. The view is inflated without attaching, because setting customView adds
        // it to the tab.
        for (i in 0 until tabs.tabCount) {
            val tab: TabLayout.Tab? = tabs.getTabAt(i)
            tab ?: continue
            val view =
                LayoutInflater.from(this).inflate(R.layout.item_home_tabs, tabs, false)
            tab.customView = view
            view.findViewById<ImageView>(R.id.tabItemIcon).setImageResource(tabIcon[i])
            view.findViewById<TextView>(R.id.tabItemTitle).text = tabTitle[i]
        }

        // 监听菜单点击
        val translationFragment = fragments.firstOrNull {
            it is TranslationFragment
        } as? TranslationFragment
        // The first page's menu button toggles the drawer: it closes an open drawer and opens a
        // closed one.
        translationFragment?.openDrawClickListener = {
            // 打开菜单
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START)
            } else {
                drawerLayout.openDrawer(Gravity.START)
            }
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The drawer can be swiped open only on the first page. Every other page locks it
                // closed.
                if (position == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // BIND_AUTO_CREATE creates the service if needed. The binder arrives later in the
        // connection callback, so nothing may use the service before then.
        bindService(Intent(this, PlayAudioService::class.java), connection, Context.BIND_AUTO_CREATE)
        initListener()
    }

    private fun initDrawerEvent() {
        // The scrim is transparent, so the main content slides aside instead of being dimmed. For
        // example, a 300px drawer at slideOffset 0.5 shifts main_view by 150px.
        drawerLayout.setScrimColor(Color.TRANSPARENT)
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                main_view.translationX = drawer.width * slideOffset
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            override fun onDrawerClosed(drawerView: View) {
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })
    }

    /**
     * 设置页UI点击事件
     */
    private fun initListener() {
        userProtocol.setOnClickListener {
            startActivity(AgreementContentActivity.getIntent(this, AgreementType.fuwu))
        }

        privacyStatement.setOnClickListener {
            startActivity(AgreementContentActivity.getIntent(this, AgreementType.yinsi))
        }

        aboutUs.setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }

        feedback.setOnClickListener {
            startActivity(Intent(this, FeedBackActivity::class.java))
        }

        // Reads the JSON stored under "setting_page" and parses it as AdPager. Any exception while
        // parsing, or a null result, leaves data null, and then the bundle stays empty.
        val data = try {
            Gson().fromJson(
                SPUtil.getInstance().getString("setting_page"),
                AdPager::class.java
            )?.incentive_video
        } catch (e: Exception) {
            null
        }
        Bundle().apply {
            data?.let { putBoolean("data", it.status) }
        }.let {
            // The bundle becomes the first page's arguments only when that page is a
            // ChooseAudioFragment.
            if (fragments[0] is ChooseAudioFragment) {
                fragments[0].arguments = it
            }
        }

        logIn.setOnClickListener {
            startActivityForResult(Intent(this, SignActivity::class.java), LOGIN_CODE)
        }

        loginUser.setOnClickListener {
            AlertDialog.Builder(this).apply {
                setMessage("是否要退出登录？")
                // loginUser, setting_text and un_login all build this same logout confirmation.
                // setting_text shows it only while signView is current.
                setPositiveButton("是") { _, _ ->
                    LoginBean.updateUserInfo("")
                }
                setNegativeButton("否") { _, _ ->
                }
            }.show()
        }

        setting_text.setOnClickListener {
            if (viewSwitcher.currentView == signView) {
                AlertDialog.Builder(this).apply {
                    setMessage("是否要退出登录？")
                    setPositiveButton("是") { _, _ ->
                        LoginBean.updateUserInfo("")
                    }
                    setNegativeButton("否") { _, _ ->
                    }
                }.show()
            }
        }

        un_login.setOnClickListener {
            AlertDialog.Builder(this).apply {
                setMessage("是否要退出登录？")
                setPositiveButton("是") { _, _ ->
                    LoginBean.updateUserInfo("")
                }
                setNegativeButton("否") { _, _ ->
                }
            }.show()
        }

        openMembers.setOnClickListener {
            startActivity(Intent(this, OpenMemberActivity::class.java))
        }
        vip_purchase.setOnClickListener {
            // A vip of 0 and a null vip (logged out) both open the membership page. Any other
            // grade only shows a toast.
            when (vipGrade) {
                0 -> startActivity(Intent(BaseApplication.context, OpenMemberActivity::class.java))
                null -> startActivity(Intent(BaseApplication.context, OpenMemberActivity::class.java))
                else -> {
                    Toast.makeText(this, "您当前已是VIP", Toast.LENGTH_SHORT).show()
                }
            }
        }

        writeOff.setOnClickListener {
            AlertDialog.Builder(this).apply {
                setMessage("注销账号后，该账号下的所有信息将被清空。\n确定注销？")
                setTitle("注销账号")
                setPositiveButton("确定") { _, _ ->
                    LoginBean.liveData.value?.let {
                        registerLogin.writeOff(
                            it.id,
                            {
                                toast(this@HomeActivity, "注销成功")
                                LoginBean.updateUserInfo("null")
                            },
                            {
                                toast(this@HomeActivity, "注销失败")
                            }
                        )
                    }
                }
                setNegativeButton("取消") { _, _ ->
                }
            }.show()
        }
    }

    // Created on first use, which in this class is the account write-off.
    private val registerLogin: RegisterLogin by lazy {
        RegisterLogin(this)
    }

    // Removing the callback means the service no longer calls onAudioCompletion on this destroyed
    // activity.
    override fun onDestroy() {
        super.onDestroy()
        unbindService(connection)
        playAudioService?.removeCallBack(this)
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(component: ComponentName, service: IBinder) {
            // Only a PlayAudioBinder is accepted; any other binder leaves playAudioService null.
            if (service is PlayAudioBinder) {
                playAudioService = service.getService()
                // 选中音频后按次数播放
                val action: (AnimalBean, Int) -> Unit = { animal, count ->
                    playCount = count
                    playAudioService?.play(animal)
                }
                // Every ChooseAudioFragment in the pager gets the same action, so choosing audio
                // on any such page resets playCount and starts playback on this shared service.
                fragments.forEach {
                    if (it is ChooseAudioFragment) {
                        it.setChooseAudioAction(action)
                    }
                }
                playAudioService?.addCallback(this@HomeActivity)
            }
        }

        override fun onServiceDisconnected(component: ComponentName?) {
        }
    }

    // Created on the first back press that finds the drawer closed.
    private val dialog: ExitDialog by lazy {
        ExitDialog(this)
    }

    // super is never called, so back never finishes the activity directly. It closes an open
    // drawer first and otherwise shows the exit dialog.
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer)
        } else {
            dialog.showAd()
        }
    }

    override fun onAudioPause() {
    }

    override fun onAudioPlay(animal: AnimalBean) {
    }

    // Each completed playback uses up one count. Playback pauses at zero or below, so a count of 1
    // pauses after the first completion.
    override fun onAudioCompletion() {
        playCount--
        if (playCount <= 0) {
            playAudioService?.pause()
        }
    }

    override fun onAudioResume() {
    }
}
