package com.renlalio.baselibrary.bean

/**
 * 服务器应答，ret 为 200 时成功
 */
data class ResultBean(val ret: Int, val msg: String?, val data: String?)
