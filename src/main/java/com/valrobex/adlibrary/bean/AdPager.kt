package com.valrobex.adlibrary.bean

/**
 * 页面的广告配置，以页面 key 存于 SPUtil，例如
 * {"splash":{"status":true,"platform":"tt"},"banner":{"status":true,"platform":"gdt"}}
 * @param splash 开屏（start_page）
 * @param native 页面内容器中的信息流（退出弹窗、列表行）
 */
class AdPager(
    val splash: AdItem? = null,
    val banner: AdItem? = null,
    val native: AdItem? = null,
    val incentive_video: AdItem? = null
) {
    /**
     * @param platform "gdt" 为广点通，其余为穿山甲
     */
    class AdItem(val status: Boolean = false, val platform: String? = null)
}
