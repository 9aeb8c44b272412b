package com.prirolia.lib.utils

import com.prirolia.lib.bean.CodeBean

/**
 * Brands and their code numbers for the first-generation air-conditioner controllers (types 5, 10).
 * 美的 starts at 0x1234, the code of getState's type 5/10 example.
 */
class AirCodeV1Utils {
    fun init(): ArrayList<CodeBean> = arrayListOf(
            CodeBean("格力", intArrayOf(1, 2, 3, 4, 5)),
            CodeBean("美的", intArrayOf(0x1234, 0x1235, 0x1236, 0x1237)),
            CodeBean("海尔", intArrayOf(41, 42, 43)),
            CodeBean("奥克斯", intArrayOf(61, 62, 63)))
}
