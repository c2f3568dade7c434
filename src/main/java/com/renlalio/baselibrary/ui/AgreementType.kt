package com.renlalio.baselibrary.ui

/**
 * 协议类型，名称存入 Intent 后用 valueOf 读回
 */
enum class AgreementType {
    fuwu, yinsi
}
