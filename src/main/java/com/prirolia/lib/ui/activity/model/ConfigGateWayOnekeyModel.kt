/*
 * Runs one-key gateway setup: GateWayOneKeyConfig, started with the password, yields the device's
 * IP and MAC, then a LanSocket to that IP on port 220 exchanges commands with the device.
 * setConfigGateWayOnekeyListener must be called before startConfig because it sets the lateinit
 * context. The host and port saved by startConfig are sent once the device answers with command
 * type 0, and type 16 closes the socket and reports the MAC. Every failure path shown here ends in
 * onTimeOut.
 */
package com.prirolia.lib.ui.activity.model

import android.content.Context

import com.prirolia.lib.config.GateWayOneKeyConfig
import com.prirolia.lib.lan.LANCommandListener
import com.prirolia.lib.lan.LanSocket
import com.prirolia.lib.lan.SCommand
import com.prirolia.lib.utils.Tool_Log4Trace

class ConfigGateWayOnekeyModel {
    private lateinit var context: Context
    private var oneKeyConfig: GateWayOneKeyConfig? = null
    private var configGateWayOnekeyListener: ConfigGateWayOnekeyListener? = null
    private var ssid: String = ""
    private var pwd: String = ""
    private var networkId: Int = 0
    private var host: String = ""
    /**
     * This is a default only, since startConfig overwrites it before any send.
     */
    private var port: Int = 221
    private var lanSocket: LanSocket? = null

    fun setConfigGateWayOnekeyListener(context: Context, listener: ConfigGateWayOnekeyListener) {
        this.context = context
        this.configGateWayOnekeyListener = listener
    }

    fun startConfig(ssid: String, pwd: String, networkId: Int, host: String, port: Int) {
        this.ssid = ssid
        this.pwd = pwd
        this.networkId = networkId
        this.host = host
        this.port = port

        // Created once and reused; the context and listener are set again on every start.
        if (oneKeyConfig == null) oneKeyConfig = GateWayOneKeyConfig()
        oneKeyConfig?.setContent(context)

        oneKeyConfig?.setOnConfigListener(object : GateWayOneKeyConfig.ConfigListener {
            override fun configSuccess(ip: String, device_mac: String, router_mac: String) {
                Tool_Log4Trace.showInformation("获取MAC成功")
                createTCP(ip, device_mac)
            }

            // A failure is reported through onTimeOut, the listener's only failure call.
            override fun configFail() {
                Tool_Log4Trace.showInformation("获取MAC失败")
                configGateWayOnekeyListener?.onTimeOut()
            }

            override fun configTimeOut() {
                Tool_Log4Trace.showInformation("配置超时")
                configGateWayOnekeyListener?.onTimeOut()
            }
        })
        oneKeyConfig?.startConfig(pwd)
    }

    //停止配网
    fun stopConfig() {
        oneKeyConfig?.stopConfig()
    }

    //创建TCP连接
    private fun createTCP(ip: String, mac: String) {
        // An earlier socket is closed before the field is replaced by a new one to the device's IP
        // on port 220.
        if (lanSocket != null) lanSocket!!.close()
        lanSocket = LanSocket(mac, ip, 220)
        lanSocket?.setCommandListener(object : LANCommandListener {
            override fun onLANSocketConnected(mac: String) {
                //TCP建立成功
                Tool_Log4Trace.showInformation("TCP建立成功:$mac")
            }

            override fun onLANSocketClosed(mac: String?) {
                //TCP断开成功
                Tool_Log4Trace.showInformation("TCP断开成功:$mac")
            }

            override fun onLANReceiveCommand(command: SCommand?) {
                // Here mac is createTCP's device MAC, because this callback has no mac parameter
                // of its own; a null command or any other type is ignored.
                when (command?.type) {
                    0 -> {
                        Tool_Log4Trace.showInformation("TCP连接成功")
                        sendHostAndIp()
                    }
                    16 -> {
                        Tool_Log4Trace.showInformation("数据接收成功")
                        // The socket is closed before onMac, so the listener receives the MAC
                        // after the exchange has ended.
                        if (lanSocket != null) lanSocket!!.close()
                        configGateWayOnekeyListener?.onMac(mac)
                    }
                }
            }
        })
        // Connect off the calling thread after a 500 ms delay. On an exception, retry exactly once
        // after 1000 ms; if that fails too, onTimeOut reports it.
        Thread {
            try {
                Thread.sleep(500)
                Tool_Log4Trace.showInformation("开始TCP连接")
                lanSocket?.connect()
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    Thread.sleep(1000)
                    lanSocket?.connect()
                } catch (e2: Exception) {
                    e2.printStackTrace()
                    configGateWayOnekeyListener?.onTimeOut()
                }
            }
        }.start()
    }

    //发送服务器ip和端口号
    private fun sendHostAndIp() {
        // Command 0xfd carries the host and port saved by startConfig.
        lanSocket?.send(SCommand(0xfd, host, port))
    }

    //关闭TCP连接并停止配网
    fun clear() {
        // Unlike stopConfig, this also closes the TCP link.
        lanSocket?.close()
        oneKeyConfig?.stopConfig()
    }

    interface ConfigGateWayOnekeyListener {
        fun onTimeOut()
        fun onMac(mac: String)
    }
}
