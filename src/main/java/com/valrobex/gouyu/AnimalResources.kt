/*
 * Fixed tables of animal clips and phrases: three lists of four AnimalBean each, with ids 1–4,
 * 11–14 and 21–24, two lists of eight phrases, and clip-length tables grouped as short, middle or
 * long.
 */
package com.valrobex.gouyu

import com.valrobex.gouyu.bean.AnimalBean

/**
 * 狗语、猫语、动物园的音频与动物说的话
 */
object AnimalResources {

    val dogResources = arrayOf(
        AnimalBean(1, "开心", R.drawable.pic_dog_1, R.raw.dog_1),
        AnimalBean(2, "撒娇", R.drawable.pic_dog_2, R.raw.dog_2),
        AnimalBean(3, "生气", R.drawable.pic_dog_3, R.raw.dog_3),
        AnimalBean(4, "饿了", R.drawable.pic_dog_4, R.raw.dog_4)
    )

    val catResources = arrayOf(
        AnimalBean(11, "打招呼", R.drawable.pic_cat_1, R.raw.cat_1),
        AnimalBean(12, "求抚摸", R.drawable.pic_cat_2, R.raw.cat_2),
        AnimalBean(13, "警告", R.drawable.pic_cat_3, R.raw.cat_3),
        AnimalBean(14, "想玩", R.drawable.pic_cat_4, R.raw.cat_4)
    )

    val zooResources = arrayOf(
        AnimalBean(21, "牛", R.drawable.pic_zoo_1, R.raw.zoo_1),
        AnimalBean(22, "羊", R.drawable.pic_zoo_2, R.raw.zoo_2),
        AnimalBean(23, "鸭子", R.drawable.pic_zoo_3, R.raw.zoo_3),
        AnimalBean(24, "公鸡", R.drawable.pic_zoo_4, R.raw.zoo_4)
    )

    val dogSaying = arrayOf(
        "主人你回来啦！", "快陪我出去玩吧", "我饿了，想吃肉肉", "有人来了，我来保护你",
        "摸摸我的头嘛", "我想要那个球", "今天我很乖哦", "别丢下我一个人"
    )

    val catSaying = arrayOf(
        "铲屎官，开饭了吗？", "别碰我，我在思考猫生", "给我挠挠下巴", "这个盒子归我了",
        "我要晒太阳", "陪我玩逗猫棒", "你今天回来晚了", "喵，我爱你"
    )

    /** (音频 id, 时长 ms) */
    val shortDogAudioDuration = arrayOf(1 to 500, 3 to 400)
    /**
     * Pairs refer to AnimalBean ids, so 4 to 800 is dog 饿了 lasting 800 ms. Every dog and cat id
     * appears in exactly one length table.
     */
    val longDogAudioDuration = arrayOf(2 to 600, 4 to 800)
    val shortCatAudioDuration = arrayOf(13 to 500, 11 to 700)
    val middleCatAudioDuration = arrayOf(12 to 900)
    val longCatAudioDuration = arrayOf(14 to 1000)
}
