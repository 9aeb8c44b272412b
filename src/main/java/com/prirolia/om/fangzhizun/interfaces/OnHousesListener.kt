/*
 * Single-method callback through which a HousesBean is passed to a listener.
 */
package com.prirolia.om.fangzhizun.interfaces

import com.prirolia.om.fangzhizun.bean.HousesBean

interface OnHousesListener{
    fun onHouse(housesBean:HousesBean)
}
