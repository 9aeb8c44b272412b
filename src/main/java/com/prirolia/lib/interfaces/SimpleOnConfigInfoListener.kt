/*
 * Implements all four ConfigInfoListener callbacks as no-ops; because the class is open, a
 * subclass overrides just the callbacks it handles and inherits empty behaviour for the rest.
 */
package com.prirolia.lib.interfaces

import android.net.wifi.WifiInfo

/**
 * 配网时信息反馈接口的空实现
 */
open class SimpleOnConfigInfoListener : ConfigInfoListener {

    override fun wifiInfo(wifiInfo: WifiInfo, ssid: String, pwd: String, bssid: String, ip: String, cipherType: Int, networkId: Int) {

    }

    override fun gateWayInfo(sn: String, name: String) {

    }

    override fun resultNoWifi() {

    }

    override fun resultNoGateWay() {

    }
}
