/*
 * Holds the ad SDK app ids and placement ids as strings that are read only when first used. Each
 * property looks up a stored value under a key spelled exactly like the property name. When that
 * lookup gives null, it falls back to a fixed default. Because of lazy, each value is read once,
 * on first access, and kept for the life of the process, so later writes to the store are not seen
 * until restart.
 */
package com.valrobex.adlibrary.util

import com.renlalio.baselibrary.utils.SPUtil

object AdConstants {
    // Ad ids are read from SPUtil; the given default is used when nothing is stored
    val kGDTMobSDKAppKey: String by lazy {
        // The elvis repeats the default because getString returns a nullable String, so every
        // property here is guaranteed non-null.
        SPUtil.getInstance().getString("kGDTMobSDKAppKey", "YOUR_GDT_APP_ID") ?: "YOUR_GDT_APP_ID"
    }

    val kGDTMobSDKBannerKey: String by lazy {
        SPUtil.getInstance().getString("kGDTMobSDKBannerKey", "YOUR_GDT_BANNER_POS_ID") ?: "YOUR_GDT_BANNER_POS_ID"
    }

    val kGDTMobSDKChaPingKey: String by lazy {
        SPUtil.getInstance().getString("kGDTMobSDKChaPingKey", "YOUR_GDT_INTERSTITIAL_POS_ID") ?: "YOUR_GDT_INTERSTITIAL_POS_ID"
    }

    val kGDTMobSDKJiLiKey: String by lazy {
        SPUtil.getInstance().getString("kGDTMobSDKJiLiKey", "YOUR_GDT_REWARD_POS_ID") ?: "YOUR_GDT_REWARD_POS_ID"
    }

    val kGDTMobSDKKaiPingKey: String by lazy {
        SPUtil.getInstance().getString("kGDTMobSDKKaiPingKey", "YOUR_GDT_SPLASH_POS_ID") ?: "YOUR_GDT_SPLASH_POS_ID"
    }

    val kGDTMobSDKNativeKey: String by lazy {
        SPUtil.getInstance().getString("kGDTMobSDKNativeKey", "YOUR_GDT_NATIVE_POS_ID") ?: "YOUR_GDT_NATIVE_POS_ID"
    }

    val kTouTiaoAppKey: String by lazy {
        SPUtil.getInstance().getString("kTouTiaoAppKey", "YOUR_TOUTIAO_APP_ID") ?: "YOUR_TOUTIAO_APP_ID"
    }

    val kTouTiaoBannerKey: String by lazy {
        SPUtil.getInstance().getString("kTouTiaoBannerKey", "YOUR_TOUTIAO_BANNER_CODE_ID") ?: "YOUR_TOUTIAO_BANNER_CODE_ID"
    }

    val kTouTiaoChaPingKey: String by lazy {
        SPUtil.getInstance().getString("kTouTiaoChaPingKey", "YOUR_TOUTIAO_INTERSTITIAL_CODE_ID") ?: "YOUR_TOUTIAO_INTERSTITIAL_CODE_ID"
    }

    val kTouTiaoJiLiKey: String by lazy {
        SPUtil.getInstance().getString("kTouTiaoJiLiKey", "YOUR_TOUTIAO_REWARD_CODE_ID") ?: "YOUR_TOUTIAO_REWARD_CODE_ID"
    }

    /**
     * The stored key has no Key suffix, matching this property's name; renaming either side makes
     * the lookup miss and silently return the default.
     */
    val kTouTiaoKaiPing: String by lazy {
        SPUtil.getInstance().getString("kTouTiaoKaiPing", "YOUR_TOUTIAO_SPLASH_CODE_ID") ?: "YOUR_TOUTIAO_SPLASH_CODE_ID"
    }

    val kTouTiaoSeniorKey: String by lazy {
        SPUtil.getInstance().getString("kTouTiaoSeniorKey", "YOUR_TOUTIAO_SENIOR_CODE_ID") ?: "YOUR_TOUTIAO_SENIOR_CODE_ID"
    }
}
