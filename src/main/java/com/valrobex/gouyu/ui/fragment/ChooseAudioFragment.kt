/*
 * Base fragment that lets the host inject what to do with a chosen clip and count. Subclasses read
 * the action, which is null until it is set.
 */
package com.valrobex.gouyu.ui.fragment

import androidx.fragment.app.Fragment
import com.valrobex.gouyu.bean.AnimalBean

/**
 * 可选择音频播放的页面，播放动作由宿主设置
 */
abstract class ChooseAudioFragment : Fragment() {

    private var action: ((AnimalBean, Int) -> Unit)? = null

    /**
     * 选中的音频与播放次数
     */
    protected val chooseAudioAction get() = action

    fun setChooseAudioAction(action: (AnimalBean, Int) -> Unit) {
        this.action = action
    }
}
