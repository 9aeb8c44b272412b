/*
 * Single-method callback through which a DeviceBean is passed to a listener.
 */
package com.prirolia.om.fangzhizun.interfaces

import com.prirolia.om.fangzhizun.bean.DeviceBean

interface OnDeviceListener{
    fun onDevice(device:DeviceBean)
}
