package com.renlalio.baselibrary.bean

/**
 * 下单信息
 * @param grade 档位
 */
data class PayBean(val userId: String, val grade: String, val price: Float, val subject: String)
