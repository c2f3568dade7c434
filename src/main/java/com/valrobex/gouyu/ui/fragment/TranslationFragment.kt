/*
 * Turns a held press into a speech recognition session and a random animal reply. Pressing a
 * people control sends "asr.start" to the asr EventManager, and releasing it calls stop(). onEvent
 * stores the latest partial text in resultText, and stop() uses it to decide whether to play a
 * random animal clip from the bound PlayAudioService, which a TimerTask pauses after as long as
 * the recording lasted. Animal controls instead show a random saying from a shrinking per-animal
 * list. Every press path is gated by SPUtil free-use counters, the "IsShowAD" flag and vipGrade,
 * while onCreate and onDestroy register, bind, unregister and unbind in pairs.
 */
package com.valrobex.gouyu.ui.fragment

import android.Manifest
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.lifecycle.Observer

import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import com.baidu.speech.utils.LogUtil
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.gouyu.AnimalResources
import com.valrobex.gouyu.R
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.service.IPlayAudioCallback
import com.valrobex.gouyu.service.PlayAudioBinder
import com.valrobex.gouyu.service.PlayAudioService
import com.valrobex.gouyu.view.PressedListenerImageView
import com.valrobex.gouyu.view.PressedListenerLinearLayout
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.dLog
import com.renlalio.baselibrary.utils.eLog
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.permission.PermissionUtils

import java.util.Timer
import java.util.TimerTask

import kotlin.random.Random

import org.json.JSONException
import org.json.JSONObject

class TranslationFragment : ChooseAudioFragment(), EventListener, IPlayAudioCallback {
    /**
     * Lazy, so the manager is created on first access, which is the registerListener call in
     * onCreate while the context is attached; start, stop and onDestroy all send their commands to
     * this one instance.
     */
    private val asr: EventManager by lazy {
        EventManagerFactory.create(
            context,
            "asr"
        )
    }
    /**
     * One Timer serves every pause task. Its tasks run on the Timer's own background thread, not
     * the main thread. It is cancelled in onDestroy.
     */
    private val timer = Timer()
    /**
     * Chooses which sayings list and which audio set are used; starts as dog to match the dog
     * button selected in onViewCreated, and only the two animal buttons change it.
     */
    private var currentAnimal = AnimalType.dog
    /**
     * Set in start() and subtracted in stop(); for example a press at 1000 ms and a release at
     * 4500 ms give a recordingDuration of 3500, which playAnimalVoice uses as the pause delay.
     */
    private var startRecordingTime = 0L
    private var recordingDuration = 0L

    /**
     * Null means there is nothing to translate: start() clears it and only a parsed asr.partial
     * result sets it.
     */
    private var resultText: String? = null

    /**
     * Created only if the activity is available in onCreate; otherwise the banner call in
     * onViewCreated is skipped through the safe call.
     */
    private var adController: AdController? = null

    /**
     * Stays null until LoginBean.liveData emits; both null and 0 send the user to
     * OpenMemberActivity once the free uses run out or ads are on.
     */
    private var vipGrade: Int? = null
    /**
     * Null until the ServiceConnection delivers a PlayAudioBinder; every use goes through a safe
     * call, so play and pause do nothing before binding.
     */
    private var playAudioService: PlayAudioService? = null

    /**
     * Mutable copies that animalFreeAdmission removes picked sayings from; each is rebuilt from
     * AnimalResources when it empties or drops to 3 entries.
     */
    private var catSaying = arrayListOf(*AnimalResources.catSaying)
    private var dogSaying = arrayListOf(*AnimalResources.dogSaying)

    /**
     * Remaining free uses. The count is loaded from SPUtil on each press and release and defaults to 3 when
     * nothing is stored.
     */
    private var freeCount1 = 0
    /**
     * Counter for the animal controls (dog, cat, animalVoice) under FREE_COUNT_KEY_2, while
     * freeCount1 serves peopleIcon and peopleVoice under FREE_COUNT_KEY_1, so the two groups spend
     * separate allowances.
     */
    private var freeCount2 = 0

    /**
     * SPUtil keys for the two counters; controls that share a key also share one remaining count.
     */
    private var FREE_COUNT_KEY_1 = "free_count_1"
    private var FREE_COUNT_KEY_2 = "free_count_2"

    /**
     * The latest pause task, kept so start() can cancel it and a pause left over from the previous
     * playback cannot cut off the next one.
     */
    private var task: TimerTask? = null

    /** 动物声音类型  */
    enum class AnimalType {
        cat, dog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered once here and unregistered in onDestroy, where the service is unbound too.
        asr.registerListener(this)
        context?.bindService(
            Intent(
                context,
                PlayAudioService::class.java
            ), connection, Context.BIND_AUTO_CREATE
        )

        // The "home_page" string is passed through to AdController as given.
        activity?.let {
            adController = AdController(it, "home_page")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_translation, container, false)

    /**
     * Sets the initial dog selection and wires every control; all listeners find their views again
     * on each event through requireView().
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initial selection state matches the default currentAnimal of dog.
        requireView().findViewById<LinearLayout>(R.id.dogButton)
            .isSelected = true
        requireView().findViewById<ImageView>(R.id.dog_btn)
            .setImageResource(R.mipmap.ic_dog_btn_one)
        requireView().findViewById<ImageView>(R.id.openDraw)
            .setOnClickListener {
                // Forwards the click to the host's listener, if one is set, and then marks dog_tv
                // as selected in either case.
                openDrawClickListener?.invoke(it)
                requireView().findViewById<TextView>(R.id.dog_tv).isSelected = true
            }

        // Selects dog and deselects cat, swapping both icons. A ViewSwitcher holds two children,
        // so showNext flips to the other one and runs only when the dog view is not already
        // showing; a repeated tap therefore cannot flip it back to cat.
        requireView().findViewById<LinearLayout>(R.id.dogButton)
            .setOnClickListener {
                requireView().findViewById<LinearLayout>(R.id.dogButton)
                    .isSelected = true
                requireView().findViewById<LinearLayout>(R.id.catButton)
                    .isSelected = false
                requireView().findViewById<ImageView>(R.id.dog_btn)
                    .setImageResource(R.mipmap.ic_dog_btn_one)
                requireView().findViewById<ImageView>(R.id.cat_btn)
                    .setImageResource(R.mipmap.ic_cat_btn)
                currentAnimal = AnimalType.dog
                requireView().findViewById<ViewSwitcher>(R.id.animalSwitcher).also {
                    if (!it.currentView.equals(requireView().findViewById<PressedListenerImageView>(R.id.dog))) {
                        requireView().findViewById<ViewSwitcher>(R.id.animalSwitcher)
                            .showNext()
                    }
                }
            }

        // Mirror of the dog button: cat is selected, and showNext runs only when the cat view is
        // not already showing.
        requireView().findViewById<LinearLayout>(R.id.catButton)
            .setOnClickListener {
                requireView().findViewById<LinearLayout>(R.id.catButton)
                    .isSelected = true
                requireView().findViewById<LinearLayout>(R.id.dogButton)
                    .isSelected = false
                requireView().findViewById<ImageView>(R.id.cat_btn)
                    .setImageResource(R.mipmap.ic_cat_btn_one)
                requireView().findViewById<ImageView>(R.id.dog_btn)
                    .setImageResource(R.mipmap.ic_dog_btn)
                currentAnimal = AnimalType.cat
                requireView().findViewById<ViewSwitcher>(R.id.animalSwitcher).also {
                    if (!it.currentView.equals(requireView().findViewById<PressedListenerImageView>(R.id.cat))) {
                        requireView().findViewById<ViewSwitcher>(R.id.animalSwitcher)
                            .showNext()
                    }
                }
            }

        // Tied to viewLifecycleOwner, so updates stop after the view is destroyed, but the last
        // vip value stays in the field for later presses.
        LoginBean.liveData.observe(viewLifecycleOwner, Observer {
            vipGrade = it?.vip
        })

        // Shared by all five press handlers and reread from SPUtil on every press and release, so
        // a change to the stored flag applies on the next event.
        var isShowAd = false



        // Both the press and the release go through here. If "IsShowAD" is false and free uses
        // remain, record after the permission prompt (a release uses up one). Otherwise a null or
        // 0 vipGrade opens the membership screen, and any other grade records after the permission
        // prompt.
        requireView().findViewById<PressedListenerImageView>(R.id.peopleIcon).setOnPressedListener { _, pressed ->
                isShowAd = SPUtil.instance.getBoolean("IsShowAD", false)
                if (isShowAd.not()) {
                    // Worked case with 1 stored: the press sees 1 > 0 and starts recording without
                    // decrementing; the release decrements to 0, saves it and stops. The next
                    // press reads 0 and falls through to the vipGrade check.
                    freeCount1 = SPUtil.instance.getInt(FREE_COUNT_KEY_1, 3)
                    if (freeCount1 > 0) {
                        if (!pressed) {
                            freeCount1 -= 1
                            SPUtil.instance.putInt(FREE_COUNT_KEY_1, freeCount1)
                        }
                        PermissionUtils.askPermission(
                            requireContext(),
                            "我们将向您申请录音权限，该权限将用于录制音频",
                            arrayOf(Manifest.permission.RECORD_AUDIO)
                        ) { peopleFreeAdmission(pressed) }
                    } else {
                        when (vipGrade) {
                            null -> startActivity(Intent(context, OpenMemberActivity::class.java))
                            0 -> startActivity(Intent(context, OpenMemberActivity::class.java))
                            else -> PermissionUtils.askPermission(
                                requireContext(),
                                "我们将向您申请录音权限，该权限将用于录制音频",
                                arrayOf(Manifest.permission.RECORD_AUDIO)
                            ) { peopleFreeAdmission(pressed) }
                        }
                    }
                } else {
                    when (vipGrade) {
                        null -> startActivity(Intent(context, OpenMemberActivity::class.java))
                        0 -> startActivity(Intent(context, OpenMemberActivity::class.java))
                        else -> PermissionUtils.askPermission(
                            requireContext(),
                            "我们将向您申请录音权限，该权限将用于录制音频",
                            arrayOf(Manifest.permission.RECORD_AUDIO)
                        ) { peopleFreeAdmission(pressed) }
                    }
                }

        }

        // Same rules as peopleIcon and the same FREE_COUNT_KEY_1, so uses from either control draw
        // down one shared count.
        requireView().findViewById<PressedListenerLinearLayout>(R.id.peopleVoice).setOnPressedListener { _, pressed ->
            LogUtil.e("触发时间" + System.currentTimeMillis())
                isShowAd = SPUtil.instance.getBoolean("IsShowAD", false)
                if (isShowAd.not()) {
                    freeCount1 = SPUtil.instance.getInt(FREE_COUNT_KEY_1, 3)
                    if (freeCount1 > 0) {
                        if (!pressed) {
                            freeCount1 -= 1
                            SPUtil.instance.putInt(FREE_COUNT_KEY_1, freeCount1)
                        }
                        PermissionUtils.askPermission(
                            requireContext(),
                            "我们将向您申请录音权限，该权限将用于录制音频",
                            arrayOf(Manifest.permission.RECORD_AUDIO)
                        ) { peopleFreeAdmission(pressed) }
                    } else {
                        when (vipGrade) {
                            null -> startActivity(Intent(context, OpenMemberActivity::class.java))
                            0 -> startActivity(Intent(context, OpenMemberActivity::class.java))
                            else -> PermissionUtils.askPermission(
                                requireContext(),
                                "我们将向您申请录音权限，该权限将用于录制音频",
                                arrayOf(Manifest.permission.RECORD_AUDIO)
                            ) { peopleFreeAdmission(pressed) }
                        }
                    }
                } else {
                    when (vipGrade) {
                        null -> startActivity(Intent(context, OpenMemberActivity::class.java))
                        0 -> startActivity(Intent(context, OpenMemberActivity::class.java))
                        else -> PermissionUtils.askPermission(
                            requireContext(),
                            "我们将向您申请录音权限，该权限将用于录制音频",
                            arrayOf(Manifest.permission.RECORD_AUDIO)
                        ) { peopleFreeAdmission(pressed) }
                    }
                }

        }

        // Animal controls never record audio; a press or release goes to animalFreeAdmission and
        // spends from FREE_COUNT_KEY_2, again only on release.
        requireView().findViewById<PressedListenerImageView>(R.id.dog).setOnPressedListener { _, pressed ->
                isShowAd = SPUtil.instance.getBoolean("IsShowAD", false)
                if (isShowAd.not()) {
                    freeCount2 = SPUtil.instance.getInt(FREE_COUNT_KEY_2, 3)
                    if (freeCount2 > 0) {
                        if (!pressed) {
                            freeCount2 -= 1
                            SPUtil.instance.putInt(FREE_COUNT_KEY_2, freeCount2)
                        }
                        PermissionUtils.askPermission(
                            requireContext(),
                            "我们将向您申请录音权限，该权限将用于录制音频",
                            arrayOf(Manifest.permission.RECORD_AUDIO)
                        ) { animalFreeAdmission(pressed) }
                    } else {
                        when (vipGrade) {
                            null -> startActivity(Intent(context, OpenMemberActivity::class.java))
                            0 -> startActivity(Intent(context, OpenMemberActivity::class.java))
                            else -> {
                                animalFreeAdmission(pressed)
                            }
                        }
                    }
                } else {
                    when (vipGrade) {
                        null -> startActivity(Intent(context, OpenMemberActivity::class.java))
                        0 -> startActivity(Intent(context, OpenMemberActivity::class.java))
                        else -> PermissionUtils.askPermission(
                            requireContext(),
                            "我们将向您申请录音权限，该权限将用于录制音频",
                            arrayOf(Manifest.permission.RECORD_AUDIO)
                        ) { animalFreeAdmission(pressed) }
                    }
                }

        }

        // Same gating as the dog image and the same FREE_COUNT_KEY_2 counter.
        requireView().findViewById<PressedListenerImageView>(R.id.cat).setOnPressedListener { _, pressed ->
                isShowAd = SPUtil.instance.getBoolean("IsShowAD", false)
                if (isShowAd.not()) {
                    freeCount2 = SPUtil.instance.getInt(FREE_COUNT_KEY_2, 3)
                    if (freeCount2 > 0) {
                        if (!pressed) {
                            freeCount2 -= 1
                            SPUtil.instance.putInt(FREE_COUNT_KEY_2, freeCount2)
                        }
                        PermissionUtils.askPermission(
                            requireContext(),
                            "我们将向您申请录音权限，该权限将用于录制音频",
                            arrayOf(Manifest.permission.RECORD_AUDIO)
                        ) { animalFreeAdmission(pressed) }
                    } else {
                        when (vipGrade) {
                            null -> startActivity(Intent(context, OpenMemberActivity::class.java))
                            0 -> startActivity(Intent(context, OpenMemberActivity::class.java))
                            else -> PermissionUtils.askPermission(
                                requireContext(),
                                "我们将向您申请录音权限，该权限将用于录制音频",
                                arrayOf(Manifest.permission.RECORD_AUDIO)
                            ) { animalFreeAdmission(pressed) }
                        }
                    }
                } else {
                    when (vipGrade) {
                        null -> startActivity(Intent(context, OpenMemberActivity::class.java))
                        0 -> startActivity(Intent(context, OpenMemberActivity::class.java))
                        else -> PermissionUtils.askPermission(
                            requireContext(),
                            "我们将向您申请录音权限，该权限将用于录制音频",
                            arrayOf(Manifest.permission.RECORD_AUDIO)
                        ) { animalFreeAdmission(pressed) }
                    }
                }

        }

        // Same gating as the animal images; its uses also come out of FREE_COUNT_KEY_2.
        requireView().findViewById<PressedListenerLinearLayout>(R.id.animalVoice).setOnPressedListener { _, pressed ->
                isShowAd = SPUtil.instance.getBoolean("IsShowAD", false)
                if (isShowAd.not()) {
                    freeCount2 = SPUtil.instance.getInt(FREE_COUNT_KEY_2, 3)
                    if (freeCount2 > 0) {
                        if (!pressed) {
                            freeCount2 -= 1
                            SPUtil.instance.putInt(FREE_COUNT_KEY_2, freeCount2)
                        }
                        PermissionUtils.askPermission(
                            requireContext(),
                            "我们将向您申请录音权限，该权限将用于录制音频",
                            arrayOf(Manifest.permission.RECORD_AUDIO)
                        ) { animalFreeAdmission(pressed) }
                    } else {
                        when (vipGrade) {
                            null -> startActivity(Intent(context, OpenMemberActivity::class.java))
                            0 -> startActivity(Intent(context, OpenMemberActivity::class.java))
                            else -> PermissionUtils.askPermission(
                                requireContext(),
                                "我们将向您申请录音权限，该权限将用于录制音频",
                                arrayOf(Manifest.permission.RECORD_AUDIO)
                            ) { animalFreeAdmission(pressed) }
                        }
                    }
                } else {
                    when (vipGrade) {
                        null -> startActivity(Intent(context, OpenMemberActivity::class.java))
                        0 -> startActivity(Intent(context, OpenMemberActivity::class.java))
                        else -> PermissionUtils.askPermission(
                            requireContext(),
                            "我们将向您申请录音权限，该权限将用于录制音频",
                            arrayOf(Manifest.permission.RECORD_AUDIO)
                        ) { animalFreeAdmission(pressed) }
                    }
                }

        }

        // Runs only if adController was created in onCreate; the banner goes into the bannerAd
        // frame.
        adController?.setBannerContainer(requireView().findViewById<FrameLayout>(R.id.bannerAd))?.showAd()
    }

    /**
     * Set by the host; when it is null, tapping openDraw only marks dog_tv as selected.
     */
    var openDrawClickListener: ((View) -> Unit)? = null

    /**
     * Reached only from the permission callback, so the recording starts on press and stops on
     * release only once the RECORD_AUDIO request has been handled.
     */
    private fun peopleFreeAdmission(isPressed: Boolean) {
        if (isPressed) {
            iLog("按下")
            start()
        } else {
            iLog("抬起")
            stop()
        }
    }

    /**
     * A press shows a placeholder; a release replaces it with a random saying for currentAnimal
     * that is not repeated until its list is rebuilt.
     */
    private fun animalFreeAdmission(isPressed: Boolean) {
        if (isPressed) {
            requireView().findViewById<TextView>(R.id.animalSpeak)
                .text = "正在识别....."
        } else {
            // num lies in [0, Int.MAX_VALUE), so it is never negative and num % size is always a
            // valid index.
            val num = Random.nextInt(0, Int.MAX_VALUE)
            when (currentAnimal) {
                AnimalType.dog -> {
                    // Rebuilding here keeps the modulo below from dividing by a size of zero.
                    if (dogSaying.isEmpty()) {
                        dogSaying =
                            arrayListOf(*AnimalResources.dogSaying)
                    }

                    // For example, with 10 sayings and num 57 the index is 7; that entry is shown
                    // and removed, leaving 9. When 3 or fewer remain the list is rebuilt, so at
                    // most size minus 3 distinct sayings are shown per round.
                    val value = num % dogSaying.size
                    requireView().findViewById<TextView>(R.id.animalSpeak)
                        .text = dogSaying[value]
                    dogSaying.removeAt(value)
                    if (dogSaying.size <= 3) {
                        dogSaying =
                            arrayListOf(*AnimalResources.dogSaying)
                    }
                }
                AnimalType.cat -> {
                    if (catSaying.isEmpty()) {
                        catSaying =
                            arrayListOf(*AnimalResources.catSaying)
                    }
                    // Same pick, remove and refill cycle as the dog branch, using catSaying.
                    val value = num % catSaying.size
                    requireView().findViewById<TextView>(R.id.animalSpeak)
                        .text = catSaying[value]
                    catSaying.removeAt(value)
                    if (catSaying.size <= 3) {
                        catSaying =
                            arrayListOf(*AnimalResources.catSaying)
                    }
                }
            }
        }
    }

    /**
     * 开始录音
     */
    private fun start() {
        // Cancels any pending pause and stops current playback before a new recording, so the old
        // clip does not play over the microphone input.
        task?.cancel()
        playAudioService?.pause()
        resultText = null
        // 发送开始事件开始录音
        startRecordingTime = System.currentTimeMillis()
        asr.send("asr.start", "{\"accept-audio-volume\": false}", null, 0, 0)
    }

    /**
     * 停止录音，有识别结果时播放动物音频
     */
    private fun stop() {
        // Measured before stopping, so the time spent sending "asr.stop" is not included in the
        // playback length.
        recordingDuration = System.currentTimeMillis() - startRecordingTime
        asr.send("asr.stop", null, null, 0, 0)
        // resultText is cleared by start() and assigned while handling asr.partial, so this checks
        // the latest partial result of this recording. A failed parse sets it to null and
        // suppresses playback.
        if (resultText != null) playAnimalVoice()
    }

    /**
     * 监听百度语音的相关事件
     */
    override
    /**
     * Receives the recognizer's callbacks by name. The params JSON drives the UI only while the
     * fragment is added and the recognitionResult view exists; otherwise the event is just logged.
     */
    fun onEvent(name: String?, params: String?, data: ByteArray?, offset: Int, length: Int) {
        val logTxt = "name:$name,params:$params\n,\ndata:$data,data:$data\n,offset:$offset\n,length:$length"
        eLog(logTxt)
        // The view is null after onDestroyView, so late callbacks from the recognizer leave the UI
        // untouched.
        if (params != null && view?.findViewById<TextView>(R.id.recognitionResult) != null) {
            if (!isAdded) {
                return
            }
            val json = JSONObject(params)
            when (name) {
                "asr.ready" -> {
                    dLog("准备就绪")
                    requireView().findViewById<TextView>(R.id.recognitionResult)
                        .text = "正在检测..."
                }
                "asr.begin" -> {
                    dLog("检测到第一句话说话开始")
                }
                "asr.end" -> {
                    dLog("检测到第一句话说话结束")
                }
                // 临时识别结果
                "asr.partial" -> {
                    dLog("识别结果")
                    // Takes the first entry of results_recognition and strips one trailing comma;
                    // a JSONException leaves it null, which shows "出错了" and clears resultText so
                    // stop() plays nothing.
                    var recognitionResult: String? = null
                    try {
                        recognitionResult = json.getJSONArray("results_recognition").get(0)
                            .toString().removeSuffix(",")
                    } catch (e: JSONException) {
                    }
                    resultText = recognitionResult?.removeSuffix(",")
                    if (recognitionResult == null) {
                        requireView().findViewById<TextView>(R.id.recognitionResult)
                            .text = "出错了"
                    } else {
                        requireView().findViewById<TextView>(R.id.recognitionResult)
                            .text = resultText
                    }
                }
                "asr.finish" -> {
                    dLog(" 一句话识别结束（可能含有错误信息）")
                    // Known codes get a message; any other code, 0 included, leaves the text from
                    // the last partial result as it was.
                    when (json.getInt("error")) {
                        6 -> {
                            requireView().findViewById<TextView>(R.id.recognitionResult)
                                .text = "超时"
                        }
                        7 -> {
                            requireView().findViewById<TextView>(R.id.recognitionResult)
                                .text = "没有检测到你说话，请避开嘈杂的环境等"
                        }
                        9 -> {
                            requireView().findViewById<TextView>(R.id.recognitionResult)
                                .text = "缺少权限"
                        }
                        1 -> {
                            requireView().findViewById<TextView>(R.id.recognitionResult)
                                .text = "网络超时"
                        }
                        2 -> {
                            requireView().findViewById<TextView>(R.id.recognitionResult)
                                .text = "网络连接失败"
                        }
                        3 -> {
                            requireView().findViewById<TextView>(R.id.recognitionResult)
                                .text = "音频错误"
                        }
                    }
                }
                "asr.error" -> {
                    dLog("识别出错的提示音")
                }
                "asr.exit" -> {
                    dLog("识别结束，资源释放")
                }
                "asr.cancel" -> {
                    dLog("取消本次识别")
                }
            }

        }
    }

    /**
     * 播放动物音频
     */
    private fun playAnimalVoice() {
        // Non-negative random value used to pick a clip index.
        val num = Random.nextInt(0, Int.MAX_VALUE)
        // Each branch yields its last expression, dogResources or catResources, and that list is
        // where the clip is chosen from.
        val animalResources = when (currentAnimal) {
            AnimalType.dog -> {
                if (recordingDuration in 0..20000) AnimalResources.shortDogAudioDuration
                else AnimalResources.longDogAudioDuration
                AnimalResources.dogResources
            }
            AnimalType.cat -> {
                if (recordingDuration in 0..10000) AnimalResources.shortCatAudioDuration
                else if (recordingDuration in 10000..20000) AnimalResources.middleCatAudioDuration
                else AnimalResources.longCatAudioDuration
                AnimalResources.catResources
            }
        }
        // Picks the clip at num % size, so for example 25 clips and num 103 give index 3; nothing
        // plays if the service is not bound.
        playAudioService?.play(animalResources[num % animalResources.size], true)

        // 录音多长就播放多长
        val task = object : TimerTask() {
            override fun run() {
                playAudioService?.pause()
            }
        }
        this.task = task
        timer.schedule(task, recordingDuration)
    }

    /**
     * Picks a duration pair by text length and currentAnimal, finds the AnimalBean whose id equals
     * pair.first, and returns it with a repeat count; it returns null when no bean matches. Length
     * 15 falls in the first cat range, because 0..15 is checked before 15..25.
     */
    @Deprecated("")
    private fun translationText(text: String): Pair<AnimalBean, Int>? {
        val length = text.length

        val durations = when (currentAnimal) {
            AnimalType.cat -> {
                if (length in 0..15) AnimalResources.shortCatAudioDuration
                else if (length in 15..25) AnimalResources.middleCatAudioDuration
                else AnimalResources.longCatAudioDuration
            }
            AnimalType.dog -> {
                if (length in 0..20) AnimalResources.shortDogAudioDuration
                else
                    AnimalResources.longDogAudioDuration
            }
        }
        val pair = durations[Random.nextInt(0, Int.MAX_VALUE) % durations.size]

        return when (currentAnimal) {
            AnimalType.cat -> AnimalResources.catResources.find { it.id == pair.first }
            AnimalType.dog -> AnimalResources.dogResources.find { it.id == pair.first }
        }?.let {
            // With length 20 and pair.second 4000, 20 * 500 = 10000 exceeds 4000, so the count is
            // 10000 / 4000 = 2 by integer division; otherwise the count is 1.
            if (pair.second < length * 500) Pair(it, (length * 500) / pair.second)
            else Pair(it, 1)
        }
    }

    /**
     * The fragment registers as a callback on connect but does nothing with playback events.
     */
    override fun onAudioPlay(animal: AnimalBean) {}

    override fun onAudioResume() {}

    override fun onAudioPause() {}

    override fun onAudioCompletion() {}

    /**
     * Undoes onCreate. After timer.cancel no pending pause runs and the Timer cannot take new
     * tasks, so this fragment instance is not reused.
     */
    override fun onDestroy() {
        super.onDestroy()
        asr.send("asr.cancel", "{}", null, 0, 0)
        asr.unregisterListener(this)
        timer.cancel()
        playAudioService?.removeCallBack(this)
        context?.unbindService(connection)
    }

    /**
     * Binding goes through onServiceConnected: only a PlayAudioBinder sets playAudioService and
     * adds this fragment as a callback, and any other binder leaves playback disabled.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            service?.let {
                if (it is PlayAudioBinder) {
                    playAudioService = it.getService()
                    playAudioService?.addCallback(this@TranslationFragment)
                }
            }
        }

        // Removes the callback but keeps the playAudioService reference, so later safe calls still
        // reach that instance.
        override fun onServiceDisconnected(name: ComponentName?) {
            playAudioService?.removeCallBack(this@TranslationFragment)
        }
    }

}
