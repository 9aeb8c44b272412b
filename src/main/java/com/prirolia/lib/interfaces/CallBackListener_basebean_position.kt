/*
 * Callback receiving a view, its BaseBean item and that item's position.
 */
package com.prirolia.lib.interfaces

import android.view.View
import com.prirolia.lib.bean.BaseBean

interface CallBackListener_basebean_position {

    fun callBack(view: View, baseBean: BaseBean, position: Int)
}
