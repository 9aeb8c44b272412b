/*
 * Walks a gateway device through one-key Wi-Fi setup and then sends it a host and port.
 * startConfig hands the credentials to JadeSafeGateWayOneKeyConfig. When that reports the device
 * MAC, the model listens on UDP port 50003 for a broadcast whose MAC ends in the same four hex
 * digits, and that broadcast gives the device IP. It then opens a LanSocket to that IP on port
 * 220, answers a type 0 command with a 0xfd command carrying host and port, and reports onMac when
 * a type 0x10 reply arrives. Refused or unroutable connects fall back to UDP listening;
 * startConfig must set mac, host and port first.
 */
package com.prirolia.lib.ui.activity.model

import android.app.Activity
import android.content.Context
import com.prirolia.lib.bean.WifiBean
import com.prirolia.lib.config.JadeSafeGateWayOneKeyConfig
import com.prirolia.lib.lan.LANCommandListener
import com.prirolia.lib.lan.LanSocket
import com.prirolia.lib.lan.SCommand
import com.prirolia.lib.utils.Tool_Log4Trace
import com.prirolia.lib.utils.Tool_ThreadPool
import io.netty.util.ReferenceCountUtil
import java.io.IOException
import java.net.BindException
import java.net.ConnectException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.NoRouteToHostException

class ConfigSafeGateWayOnekeyModel {
    /**
     * Stays empty until configSuccess sets it; this is the value matched against UDP broadcasts.
     */
    private var mac = ""

    private var ssid = ""
    private var pwd = ""
    private var host = ""
    /**
     * Only sent to the device inside the 0xfd command; the TCP connection itself always uses 220.
     */
    private var port = 221

    private var oneKeyConfig: JadeSafeGateWayOneKeyConfig? = null
    private var listener: ConfigListener? = null

    private var lanSocket: LanSocket? = null
    private var context: Context? = null

    private var networkId = 0

    /**
     * onMac fires once the device replies with type 0x10, onFail on a busy UDP port or an
     * unexpected connect error, onTimeOut when setup or UDP listening runs out of time. Some calls
     * arrive on worker threads.
     */
    interface ConfigListener {
        fun onMac(mac: String)
        fun onFail()
        fun onTimeOut()
    }

    fun setConfigGateWayOnekeyListener(ls: ConfigListener) {
        listener = ls
    }


    /**
     * bssid goes only to the one-key step. Calling again reuses the existing config object and
     * replaces its listener.
     */
    fun startConfig(activity: Activity, ssid: String, bssid: String, pwd: String, networkId: Int, host: String, port: Int) {
        this.context = activity
        this.ssid = ssid
        this.pwd = pwd
        this.networkId = networkId
        this.host = host
        this.port = port
        if (oneKeyConfig == null) oneKeyConfig = JadeSafeGateWayOneKeyConfig()
        oneKeyConfig?.setConfigListener(object : JadeSafeGateWayOneKeyConfig.ConfigStateListener {
            override fun configSuccess(mac: String, address: InetAddress) {
                Tool_Log4Trace.showInformation("获取MAC成功")
                this@ConfigSafeGateWayOnekeyModel.mac = mac
                // Blocks whichever thread delivered configSuccess for one second before UDP
                // listening starts.
                Thread.sleep(1000L)
                statrListener()
            }

            override fun configTimeOut() {
                Tool_Log4Trace.showInformation("配置超时")
                listener?.onTimeOut()
            }
        })

        oneKeyConfig?.start(activity, ssid, bssid, pwd)
    }


    fun stopConfig() {
        oneKeyConfig?.stop()
    }

    private fun createTCP(ip: String, mac: String) {
        // Only one TCP session is kept, so a retry closes the previous socket before creating the
        // next one.
        if (lanSocket != null) lanSocket!!.close()
        lanSocket = LanSocket(mac, ip, 220)
        lanSocket?.setCommandListener(object : LANCommandListener {
            override fun onLANSocketConnected(mac: String) {
                Tool_Log4Trace.showInformation("TCP建立成功:" + mac)

            }

            override fun onLANSocketClosed(mac: String?) {
                Tool_Log4Trace.showInformation("TCP断开成功:" + mac)
            }

            override fun onLANReceiveCommand(command: SCommand?) {
                // type is null when command is null, so neither branch runs.
                val type = command?.type

                when {
                    type == 0 -> {
                        Tool_Log4Trace.showInformation("TCP连接成功")
                        sendHostAndIp()
                    }
                    type == 0x10 -> {
                        Tool_Log4Trace.showInformation("数据接收成功")
                        lanSocket?.close()
                        // mac here is createTCP's parameter, which is the upper-cased value from
                        // onState, not the field.
                        listener?.onMac(mac)
                    }
                }
            }
        })
        // connect runs off the caller's thread, and its exception type decides between retry and
        // failure.
        Tool_ThreadPool.getCachedThreadPool().execute {
            try {
                Tool_Log4Trace.showInformation("开始TCP连接")
                lanSocket?.connect()
            } catch (e: ConnectException) {
                e.printStackTrace()
                Tool_Log4Trace.showInformation("被拒绝连接")
                // After 500 ms the code listens on UDP again, and a match calls createTCP once
                // more. Repeated refusals therefore loop until a connect succeeds or listening
                // times out or fails.
                Thread.sleep(500L)
                statrListener()
            } catch (e: NoRouteToHostException) {
                e.printStackTrace()
                Tool_Log4Trace.showInformation("IP地址不存在")
                Thread.sleep(500L)
                statrListener()
            } catch (e: Exception) {
                e.printStackTrace()
                // Any other exception ends the flow with onFail and no retry.
                listener?.onFail()
            }
        }
    }


    /**
     * Listens for up to 30 000 ms. A match feeds the device IP into createTCP, a bind clash maps
     * to onFail and a timeout maps to onTimeOut.
     */
    @Synchronized
    private fun statrListener() {
        listenerCenterState(mac, 50003, 30 * 1000, object : StateListener {

            override fun onStateTimeOut() {
                listener?.onTimeOut()
            }

            override fun onPortAlready() {
                listener?.onFail()
            }

            override fun onState(mac: String, ip: String) {
                createTCP(ip, mac)
            }
        })
    }


    //发送主机和对主机端口
    private fun sendHostAndIp() {
        // Uses the host and port stored by startConfig.
        lanSocket?.send(SCommand(0xfd, host, port))
    }


    /**
     * A UDP listening thread that is already running is not stopped here; it ends on its own
     * match, deadline or error.
     */
    fun clear() {
        lanSocket?.close()
        oneKeyConfig?.stop()
    }

    interface StateListener {
        fun onPortAlready()

        fun onState(mac: String, ip: String)

        fun onStateTimeOut()
    }

    /**
     * Returns at once, and results arrive through the StateListener on the new thread.
     */
    private fun listenerCenterState(mac: String, port: Int, timeout: Int, listener: StateListener) {

        Thread(Runnable {
            var isCenterState = true
            var udpSocket: DatagramSocket? = null
            try {
                // Throws BindException when the port is already held, for example by another
                // listener that is still running.
                udpSocket = DatagramSocket(port)
                udpSocket.reuseAddress = true
                // Each receive waits at most timeout ms. Expiry throws SocketTimeoutException,
                // which the IOException handler reports as a timeout.
                udpSocket.soTimeout = timeout
                val data = ByteArray(512)
                val packets = DatagramPacket(data, data.size)
                val time = System.currentTimeMillis()
                var t2 = 0.toLong()
                while (isCenterState) {
                    if (udpSocket.isClosed) {
                        isCenterState = false
                        udpSocket.close()
                        udpSocket.disconnect()
                        break
                    }
                    udpSocket.receive(packets)
                    if (packets.length >= 25) {
                        val msgBytes = packets.data
                        // After the four fixed header bytes are checked, bytes 11 to 16 give the
                        // MAC, byte 17 a key byte, bytes 18 to 21 the IPv4 address and bytes 22 to
                        // 27 the mask string.
                        if (msgBytes[0] == 0xee.toByte() && msgBytes[1] == 0xee.toByte() && msgBytes[2] == 0x00.toByte() && msgBytes[3] == 0x21.toByte()) {//转换mac
                            var TerMac: String
                            var TerMacIP: String
                            var TerMacMask: String
                            var macKey: String
                            var macA = ""
                            // For example, bytes AC 23 3F 01 02 0B give "ac233f01020b", which is
                            // upper-cased to AC233F01020B.
                            for (i in 11..16) {
                                val A = String.format("%02x", msgBytes[i])
                                macA += A
                            }
                            TerMac = macA.toUpperCase()
                            var keyA = ""
                            keyA += String.format("%02x", msgBytes[17])
                            macKey = (keyA)
                            // Masking with 0xFF and parsing the hex back gives the unsigned value.
                            // Byte 0xC0 becomes 192, so C0 A8 01 0A gives 192.168.1.10.
                            var Terip1: Int = String.format("%02x", msgBytes[18].toInt() and 0xFF).toInt(16)
                            var Terip2: Int = String.format("%02x", msgBytes[19].toInt() and 0xFF).toInt(16)
                            var Terip3: Int = String.format("%02x", msgBytes[20].toInt() and 0xFF).toInt(16)
                            var Terip4: Int = String.format("%02x", msgBytes[21].toInt() and 0xFF).toInt(16)
                            TerMacIP = ("" + Terip1 + "." + Terip2 + "." + Terip3 + "." + Terip4)
                            TerMacMask = String.format("%02x", msgBytes[22]) + "." + String.format("%02x", msgBytes[23]) + "." + String.format("%02x", msgBytes[24]) + "." + String.format("%02x", msgBytes[25]) + "." + String.format("%02x", msgBytes[26]) + "." + String.format("%02x", msgBytes[27])
                            val bean = WifiBean()
                            bean.ip = TerMacIP
                            bean.macAddress = TerMac
                            Tool_Log4Trace.showInformation("中控信息:IP" + TerMacIP + " -- MAC:" + TerMac)
                            // Only the last four hex digits are compared: ac233f01020b and
                            // AC233F01020B both end in 020B and match. A mac shorter than four
                            // characters makes substring throw, and that exception is not an
                            // IOException.
                            if (mac.toUpperCase().substring(mac.toUpperCase().length - 4) == TerMac.toUpperCase().substring(TerMac.toUpperCase().length - 4)) {
                                Tool_Log4Trace.showInformation("正确：    a：${mac.toUpperCase()}     b:${TerMac.toUpperCase()}")
                                // Sends the upper-cased stored mac rather than TerMac, so later
                                // steps keep the value from the one-key step.
                                listener.onState(mac.toUpperCase(), TerMacIP)
                                isCenterState = false
                                udpSocket.close()
                                udpSocket.disconnect()
                                break
                            } else {
                                // The device does not match, so it is only logged and listening
                                // continues.
                                Tool_Log4Trace.showInformation("错误：    a：${mac.toUpperCase()}     b:${TerMac.toUpperCase()}")
                            }
                        } else {
                            ReferenceCountUtil.release(msgBytes)
                        }
                    }
                    // receive gives up after timeout ms without a datagram; this deadline covers
                    // datagrams that keep arriving. t2 starts at 0, so the first pass never trips it.
                    if (t2 - time >= timeout) {
                        Tool_Log4Trace.showInformation("中控信息监听超时")
                        listener.onStateTimeOut()
                        isCenterState = false
                        udpSocket.close()
                        udpSocket.disconnect()
                        break
                    }
                    t2 = System.currentTimeMillis()
                }
            } catch (e: BindException) {
                Tool_Log4Trace.showInformation("接收端口被重复使用")
                listener.onPortAlready()
                e.printStackTrace()
            } catch (e: IOException) {
                // A socket error or the receive timeout ends listening as a timeout.
                e.printStackTrace()
                listener.onStateTimeOut()
                isCenterState = false
                udpSocket?.close()
                udpSocket?.disconnect()
            }
        }).start()
        Tool_Log4Trace.showInformation("开始监听中控状态")
    }

}
