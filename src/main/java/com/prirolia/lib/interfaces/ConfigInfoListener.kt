/*
 * Callbacks for provisioning feedback: Wi-Fi details, a gateway's sn and name, and results for no
 * Wi-Fi or no gateway.
 */
package com.prirolia.lib.interfaces

import android.net.wifi.WifiInfo

/**
 * 配网时信息反馈接口
 */
interface ConfigInfoListener {

    fun wifiInfo(wifiInfo: WifiInfo, ssid: String, pwd: String, bssid: String, ip: String, cipherType: Int, networkId: Int)

    fun gateWayInfo(sn: String, name: String)

    fun resultNoWifi()

    fun resultNoGateWay()
}
