package com.prirolia.lib.utils

import com.prirolia.lib.bean.CodeBean

/**
 * Brands and their code numbers for the first-generation air-conditioner controllers (types 5, 10).
 */
class AirCodeV1Utils {
    fun init(): ArrayList<CodeBean> = arrayListOf(
            CodeBean("格力", intArrayOf(1, 2, 3, 4, 5)),
            CodeBean("美的", intArrayOf(21, 22, 23, 24)),
            CodeBean("海尔", intArrayOf(41, 42, 43)),
            CodeBean("奥克斯", intArrayOf(61, 62, 63)))
}
