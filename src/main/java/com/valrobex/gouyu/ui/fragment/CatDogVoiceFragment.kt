/*
 * Shows a three-column grid of cat, dog or zoo sounds, picked by the Animal name passed in the
 * arguments, and binds PlayAudioService to receive playback callbacks. Clicking a row hands its
 * AnimalBean to chooseAudioAction. The service's play, resume, pause and completion callbacks then
 * add or remove that row's id in the shared AnimalAdapter.selectorTag, which drives the row
 * animation. onResume attaches a banner ad and passes its container to the adapter as the ad row,
 * and the service is paused on resume, pause and stop.
 */
package com.valrobex.gouyu.ui.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.gouyu.AnimalResources
import com.valrobex.gouyu.R
import com.valrobex.gouyu.adapter.AnimalAdapter
import com.valrobex.gouyu.adapter.CatDogAdapter
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.service.IPlayAudioCallback
import com.valrobex.gouyu.service.PlayAudioBinder
import com.valrobex.gouyu.service.PlayAudioService
import com.renlalio.baselibrary.utils.dLog

/**
 * 动物选项
 */
class CatDogVoiceFragment : ChooseAudioFragment() ,IPlayAudioCallback{


    private var animals:Array<AnimalBean>?=null

    /**
     * This stays null until onServiceConnected delivers a PlayAudioBinder.
     */
    private var playAudioService:PlayAudioService?=null

    //广告控制器

    private var adController:AdController?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let {
            // The ad placement key follows the animal: cat_page, dog_page, or zoo_page for
            // anything else.
            adController=AdController(it, if(animal==Animal.cat) "cat_page" else if(animal==Animal.dog) "dog_page" else "zoo_page")
        }

        // BIND_AUTO_CREATE starts the service if needed. Callbacks only arrive after
        // onServiceConnected runs asynchronously.
        context?.bindService(Intent(context,PlayAudioService::class.java), connection, Context.BIND_AUTO_CREATE)

    }

    private val animal by lazy {
        try {
            // A missing argument falls back to dog. An unknown name makes valueOf throw, which is
            // caught and also gives dog.
            Animal.valueOf(arguments?.getString(ANIMAL_KEY) ?: Animal.dog.name)
        } catch (e: Exception) {
            Animal.dog
        }
    }

    /**
     * Building the adapter also assigns animals and catDogAdapter, so both stay null until
     * zooAdapter is first read.
     */
    private val zooAdapter by lazy {
        val animalResources = when (animal) {
            Animal.cat -> AnimalResources.catResources
            Animal.dog -> AnimalResources.dogResources
            Animal.zoo -> AnimalResources.zooResources
        }
        animals=animalResources
        catDogAdapter= CatDogAdapter(animalResources.toList())
       // The property takes the nullable type of catDogAdapter, so later uses go through ?. or !!.
       return@lazy  catDogAdapter
    }

    //逻辑适配器
    private var catDogAdapter:CatDogAdapter?=null




    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

       return inflater.inflate(R.layout.fragment_cat_dog_voice, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //去除布局闪烁效果
        (requireView().findViewById<RecyclerView>(R.id.animalRecycler).itemAnimator as SimpleItemAnimator).run {
            // Turning off change animations lets notifyItemChanged from updateAnimationStatus
            // redraw a row in place, without a cross-fade.
            supportsChangeAnimations = false }
        //设置标题
        requireView().findViewById<TextView>(R.id.animalTitle).text=animal.title
        // Three columns; the span lookup in AnimalAdapter then gives the ad row all three.
        requireView().findViewById<RecyclerView>(R.id.animalRecycler).layoutManager=GridLayoutManager( context,3)
        // This first read runs the lazy builder, which also sets animals and catDogAdapter.
        requireView().findViewById<RecyclerView>(R.id.animalRecycler).adapter=zooAdapter

        //设置点击事件监听
        zooAdapter?.itemClickListener={
                        view, animal->
            dLog(animal.name)
            chooseAudioAction?.invoke(animal, 1)
        }
    }


    override fun onResume() {
        super.onResume()

        // Only when setBannerContainer returns a controller is the banner wrapped in a new
        // FrameLayout. That frame is set as adView, so getItemCount counts one extra row.
        context?.let { context->

            adController?.setBannerContainer(requireView().findViewById(R.id.bannerAd))?.run {
                //将banner添加到一个空的父布局
                val adLayout=FrameLayout(context)

                //添加到适配器中
                zooAdapter?.adView=adLayout

                //设置广告容器
               setContainer(adLayout)?.run {
                   //展示广告
                   showAd()
               }
            }
        }

        // Playback is paused each time the page resumes.
        playAudioService?.pause()
    }


    override fun onDestroy() {
        super.onDestroy()
        //解除绑定
        playAudioService?.removeCallBack(this)
        // Unbinding uses the same connection object that was passed to bindService.
        context?.unbindService(connection)
    }


    //服务连接
    private val connection=object :ServiceConnection{
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Any other binder type leaves playAudioService null, so no callbacks are registered.
            if(service is PlayAudioBinder){
                playAudioService=service.getService()
                playAudioService?.addCallback(this@CatDogVoiceFragment)
            }
        }

        // The callback is removed, but the service reference stays set.
        override fun onServiceDisconnected(name: ComponentName?) {
            playAudioService?.removeCallBack(this@CatDogVoiceFragment)
        }

    }


    /**
     * 更新动画效果
     * @param isAdd Boolean 是添加 or 移除
     */
    private fun updateAnimationStatus(isAdd:Boolean){
        // Every branch acts on currentIndex, the last clicked row, through the matching index in
        // animals.
        if(isAdd){
            // Needs zooAdapter to exist already, or the !! calls throw. currentIndex indexes
            // animals because both share the adapter's order. Added once, so a repeated resume
            // leaves no copy behind when the id is removed.
            if(!AnimalAdapter.selectorTag.contains(animals?.get(catDogAdapter?.currentIndex!!)?.id!!))
                AnimalAdapter.selectorTag.add(animals?.get(catDogAdapter?.currentIndex!!)?.id!!)
        }else{
            // Removal rebinds that row, so onBindViewHolder sees the id gone, hides the icon and
            // stops the animation. Nothing is redrawn if the id was absent.
            if(AnimalAdapter.selectorTag.contains(animals?.get(catDogAdapter?.currentIndex!!)?.id!!)){
                AnimalAdapter.selectorTag.remove(animals?.get(catDogAdapter?.currentIndex!!)?.id!!)
                zooAdapter!!.notifyItemChanged(catDogAdapter?.currentIndex!!)
            }
        }
    }

    //播放一次
    override fun onAudioPlay(animal: AnimalBean) {
       // A new play clears and redraws the current row's mark, the same as a pause does.
       updateAnimationStatus(false)
    }
    //继续播放
    override fun onAudioResume() {
       // A resume re-adds the id without a redraw, and the row animates at its next bind.
       updateAnimationStatus(true)
    }

    //暂停播放
    override fun onAudioPause() {
        updateAnimationStatus(false)
    }
    //播放完成

    //为了防止循环播放
    private var playCount=1
    override fun onAudioCompletion() {
        // playCount starts at 1, so the first completion drops it to 0 and pauses the service.
        // This class never raises it again, so every later completion pauses as well.
        if(--playCount<=0) playAudioService?.pause()
        updateAnimationStatus(false)
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused again on onPause and on onStop.
        playAudioService?.pause()
    }

    override fun onStop() {
        super.onStop()
        playAudioService?.pause()
    }
    companion object {

        private const val ANIMAL_KEY = "animal_key"

        @JvmStatic
        fun newInstance(animal: Animal) = CatDogVoiceFragment().also {
            // The enum name stored under ANIMAL_KEY is read back by the animal property through
            // valueOf.
            it.arguments = Bundle().apply {
                this.putString(ANIMAL_KEY, animal.name)
            }
        }
    }
}
