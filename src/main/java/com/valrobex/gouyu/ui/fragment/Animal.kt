/*
 * Page choices, each carrying the title shown on the voice page.
 */
package com.valrobex.gouyu.ui.fragment

/**
 * 动物选项 类型
 */
enum class Animal(val title:String){
    cat("猫语合集"),
    dog("狗语合集"),
    zoo("动物园");

}
