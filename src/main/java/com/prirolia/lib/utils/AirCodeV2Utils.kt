package com.prirolia.lib.utils

import com.prirolia.lib.bean.CodeBean

/**
 * Brands and their code numbers for the second-generation air-conditioner controllers (type 42).
 */
class AirCodeV2Utils {
    fun init(): ArrayList<CodeBean> = arrayListOf(
            CodeBean("格力", intArrayOf(300, 301, 302, 303)),
            CodeBean("美的", intArrayOf(500, 501, 502)),
            CodeBean("海尔", intArrayOf(700, 701, 702)),
            CodeBean("大金", intArrayOf(900, 901)))
}
