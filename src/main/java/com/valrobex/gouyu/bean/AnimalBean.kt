package com.valrobex.gouyu.bean

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes

/**
 * 动物音频
 * @param id 三个列表中唯一
 */
data class AnimalBean(val id: Int, val name: String, @DrawableRes val img: Int, @RawRes val sound: Int)
