/*
 * Single callback reporting the selected SSID and MAC, with an optional ScanResult.
 */
package com.prirolia.lib.interfaces

import android.net.wifi.ScanResult

/**
 * wifi信息监听接口
 */
interface WiFiSelectListener {
    fun onSelect(goal_ssid: String, goal_mac: String, scanResult: ScanResult?)
}
