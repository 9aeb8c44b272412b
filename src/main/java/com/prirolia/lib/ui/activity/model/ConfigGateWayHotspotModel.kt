/*
 * Drives joining a gateway's hotspot and handing it Wi-Fi and server settings, by delegating each
 * step to one lazily created GateWayHotsportConfig and relaying its callbacks to a
 * ConfigHotSpotListener. setConfigHotSpotListener must run first because it sets the lateinit
 * context that every step passes on. startConfig either searches for the target SSID or uses the
 * given ScanResult, then connects. sendInfo sends the packet built by dataWifiandServer, and
 * normal rejoins a Wi-Fi network before calling checkOnline, whose result is reported as a MAC
 * with colons removed. goal_mac, kept by startConfig, is the fallback MAC for the later steps.
 */
package com.prirolia.lib.ui.activity.model

import android.content.Context
import android.net.wifi.ScanResult

import com.prirolia.lib.config.GateWayHotsportConfig
import com.prirolia.lib.utils.Tool_Log4Trace
import com.prirolia.lib.utils.Tool_Utlis

class ConfigGateWayHotspotModel {
    private lateinit var context: Context
    private var goal_ssid: String = ""
    private var goal_mac: String = ""
    private var scanResult: ScanResult? = null
    private var hotsportConfig: GateWayHotsportConfig? = null
    private var listener: ConfigHotSpotListener? = null

    //获取网关热点配网实体类
    private fun getHotsportConfig(): GateWayHotsportConfig? {
        // Created on first use and kept, so stopConfig's clear and every later step act on the
        // same instance.
        if (hotsportConfig == null) hotsportConfig = GateWayHotsportConfig()
        return hotsportConfig
    }

    fun setConfigHotSpotListener(context: Context, listener: ConfigHotSpotListener) {
        this.context = context
        this.listener = listener
    }

    //开始配网
    fun startConfig(goal_ssid: String, goal_mac: String, scanResult: ScanResult?) {
        this.goal_mac = goal_mac
        this.goal_ssid = goal_ssid
        this.scanResult = scanResult
        // With no ScanResult the target SSID is searched for first, with 15000 passed as the
        // limit, and connectAp runs on a hit; otherwise the given result is connected directly.
        if (scanResult == null) {
            getHotsportConfig()?.startSearchApAbsolutely(context, goal_ssid, 15000, object : GateWayHotsportConfig.OnSearchListener {
                override fun onSuccess(scanResult: ScanResult) {
                    //开始连接 goal_scanResult
                    connectAp(scanResult)
                }

                override fun onFail() {
                    listener?.onSearchFail()
                }
            })
        } else connectAp(scanResult)
    }

    //停止配网
    fun stopConfig() {
        getHotsportConfig()?.clear()
    }

    //开始连接网关热点
    private fun connectAp(scanResult: ScanResult) {
        // Joins the hotspot with a fixed passphrase; only success or failure is forwarded, as
        // onConnectSuccess or onConnectFail.
        getHotsportConfig()?.connectAp(context, scanResult, "12345678", 15000, object : GateWayHotsportConfig.OnConnectListener {
            override fun onSuccess() {
                Tool_Log4Trace.showError("连接热点成功")
                listener?.onConnectSuccess()
            }

            override fun onFail() {
                Tool_Log4Trace.showError("连接热点失败")
                listener?.onConnectFail()
            }
        })
    }

    /**
     * 发送Wifi和服务器信息
     */
    fun sendInfo(ssid: String, pwd: String, host: String, port: Int) {
        // The target address comes from the system property gateway.ap.host, falling back to the
        // built-in default, and the packet goes to port 50000.
        getHotsportConfig()?.sendWifiInfoToCenter(context, System.getProperty("gateway.ap.host", "192.168.1.100"), 50000, dataWifiandServer(ssid, pwd, host, port), 15000, object : GateWayHotsportConfig.OnSendDataListener {
            override fun onSuccess() {
                Tool_Log4Trace.showError("数据包发送成功")
                listener?.onSendSuccess()
            }

            override fun onFail() {
                Tool_Log4Trace.showError("数据包发送失败")
                listener?.onSendFail()
            }
        })
    }

    /**
     * wifi恢复指定热点
     */
    fun normal(goal_ssid: String, ssid: String, networkId: Int) {
        // Both kinds of success, the named network or another one, move on to checkOnline; on
        // failure the stored goal_mac is reported anyway, with its colons stripped.
        getHotsportConfig()?.connectNormalWifi(context, goal_ssid, ssid, networkId, 15000, object : GateWayHotsportConfig.OnConnectNormalListener {
            override fun onAppointSuccess() {
                Tool_Log4Trace.showError("恢复指定热点成功")
                checkOnline()
            }

            override fun onOtherSuccess() {
                Tool_Log4Trace.showError("恢复其他热点成功")
                checkOnline()
            }

            override fun onFail() {
                Tool_Log4Trace.showError("恢复热点失败")
                listener?.onMac(goal_mac.replace(":", ""))
            }
        })
    }

    /**
     * 检测中控是否在线
     */
    fun checkOnline() {
        // Listens on port 50003 for the gateway: a seen MAC is reported, a port conflict falls
        // back to goal_mac, and only a plain failure ends in onFail.
        getHotsportConfig()?.listenerCenterState(goal_mac, 50003, 15000, object : GateWayHotsportConfig.OnCheckOnlineListener {
            override fun onSuccess(mac: String) {
                Tool_Log4Trace.showError("中控在线")
                listener?.onMac(mac.replace(":", ""))
            }

            override fun onRepeat() {
                Tool_Log4Trace.showError("端口重复无法检测")
                listener?.onMac(goal_mac.replace(":", ""))
            }

            override fun onFail() {
                Tool_Log4Trace.showError("中控不在线")
                listener?.onFail()
            }
        })
    }

    /**
     * 设置发送的数据
     */
    private fun dataWifiandServer(ssid: String, pwd: String, host: String, port: Int): ByteArray {
        // Packs a frame of start code, total length, type and four reserved bytes, then
        // length-prefixed SSID, password and host as UTF-8, then a 2-byte port. For ssid "ab", pwd
        // "xyz" and host "h", the size is 2+12+1+3+1+1+2 = 22, with SSID at 12–13, pwd length at
        // 14, pwd at 15–17, host length at 18, host at 19 and port at 20–21.
        val beginCode = byteArrayOf(0xEE.toByte(), 0xEE.toByte())
        val type = byteArrayOf(0x00, 0x01)
        val reserved = byteArrayOf(0x00, 0x00, 0x00, 0x00)
        val ssidData = ssid.toByteArray()
        val pwdData = pwd.toByteArray()
        val serverData = host.toByteArray()
        val portData = Tool_Utlis.int2byte(port.toShort()) // 2byte
        // 2位起始码+2位长度+2位类型+4位保留+2位长度+ssidData+1个长度+pwdData+1个长度+serverData+2个端口
        val data = ByteArray(ssidData.size + 12 + 1 + pwdData.size + 1 + serverData.size + 2)
        //设置起始码 从0开始 占2位
        data[0] = beginCode[0]
        data[1] = beginCode[1]
        //设置数据包长度 占2位
        data[2] = 0
        // The length counts the whole frame, header included, so 22 in the example above.
        data[3] = (data.size and 0xFF).toByte()
        //设置数据包类型 0x0001 占2位
        data[4] = type[0]
        data[5] = type[1]
        //设置保留位
        data[6] = reserved[0]
        data[7] = reserved[1]
        data[8] = reserved[2]
        data[9] = reserved[3]
        //Wi-Fi ssid 长度占2位
        data[10] = 0
        data[11] = (ssidData.size and 0xFF).toByte()
        for (i in ssidData.indices)
            data[i + 12] = ssidData[i]
        //Wi-Fi pwd 长度占1位
        data[12 + ssidData.size] = (pwdData.size and 0xFF).toByte()
        for (i in pwdData.indices)
            data[i + 13 + ssidData.size] = pwdData[i]
        //Server host 长度占1位
        data[13 + ssidData.size + pwdData.size] = (serverData.size and 0xFF).toByte()
        for (i in serverData.indices)
            data[i + 14 + ssidData.size + pwdData.size] = serverData[i]

        //Server port 占2位
        for (i in portData.indices)
            data[14 + ssidData.size + pwdData.size + serverData.size + i] = portData[i]

        return data
    }

    interface ConfigHotSpotListener {
        fun onSearchFail()
        fun onConnectSuccess()
        fun onConnectFail()
        fun onSendSuccess()
        fun onSendFail()
        fun onNormalFail()
        fun onMac(mac: String)
        fun onFail()
    }
}
