/*
 * Runs a one-key network setup in which a sender thread repeatedly pushes the password through a
 * UDP smart-config object while a receiver thread listens on UDP port 50001 for a reply.
 * setContent must be called first, because both threads dereference the WifiManager and
 * smart-config object it creates. The two threads share isStart, isThreadDisable and
 * datagramSocket, and stopConfig changes all three to end both loops and to unblock a pending
 * receive. Results reach the caller only through the ConfigListener callbacks, which run on the
 * worker threads.
 */
package com.prirolia.lib.config

import android.content.Context
import android.net.wifi.WifiManager
import com.prirolia.lib.config.winnermicro.ConfigType
import com.prirolia.lib.config.winnermicro.ISmartConfig
import com.prirolia.lib.config.winnermicro.OneShotException
import com.prirolia.lib.config.winnermicro.SmartConfigFactory
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketException
import java.net.SocketTimeoutException

class GateWayOneKeyConfig {

    private var smartConfig: ISmartConfig? = null
    private var wifiManager: WifiManager? = null
    /**
     * Checked before each receive, so a receive that is already blocked ends only when the socket
     * is closed.
     */
    private var isThreadDisable: Boolean = false
    private var configListener: ConfigListener? = null
    private var pwd: String? = null
    /**
     * Holds the last OneShotException code from the sender and is reset to 0 at the start of each
     * sender run.
     */
    private var errorId: Int = 0
    /**
     * Written by the receiver thread and closed from stopConfig on any thread, which makes a
     * blocked receive throw SocketException.
     */
    private var datagramSocket: DatagramSocket? = null
    private var tReceived: ReceiveThread? = null
    private var isStart: Boolean = false

    fun setContent(context: Context) {
        wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        smartConfig = SmartConfigFactory().createSmartConfig(ConfigType.UDP, context)
    }

    fun startConfig(pwd: String) {
        this.pwd = pwd
        // Stops any earlier receiver and waits for it to end before a new one takes the port.
        if (tReceived != null) {
            isThreadDisable = true
            datagramSocket?.close()
            tReceived!!.join()
        }
        isStart = true
        // Reset only after the join so that the new receiver's loop runs; while the flag is true,
        // the loop exits before its first receive.
        isThreadDisable = false
        tReceived = ReceiveThread()
        tReceived!!.start()
        // The sender thread is never joined, and it ends when isStart is cleared or when
        // startConfig returns false.
        Thread(UDPReqThread()).start()
    }

    fun stopConfig() {
        // Closing the socket makes a receive blocked in the receiver thread throw, so that thread
        // leaves its loop without waiting for the 60 s timeout.
        datagramSocket?.close()
        isThreadDisable = true
        isStart = false
        smartConfig?.stopConfig()
    }

    fun setOnConfigListener(li: ConfigListener) {
        this.configListener = li
    }

    inner class ReceiveThread : Thread() {
        override fun run() {
            super.run()
            StartListen()
        }

        private fun StartListen() {
            // UDP服务器监听的端口
            val port = 50001
            // 接收的字节大小，客户端发送的数据不能超过这个大小
            val message = ByteArray(100)
            try {
                datagramSocket = DatagramSocket(null)
                datagramSocket?.bind(InetSocketAddress(port))
                // 建立Socket连接
                datagramSocket?.broadcast = true
                // Each receive waits at most 60 s, and any datagram restarts the wait, even one
                // that is skipped, so the timeout fires only after 60 s of silence.
                datagramSocket?.soTimeout = 60000
                // Reused for every receive, so each datagram overwrites the same 100-byte buffer.
                val datagramPacket = DatagramPacket(message,
                        message.size)
                try {
                    while (!isThreadDisable) {
                        datagramSocket?.receive(datagramPacket)
                        // Datagrams shorter than 25 bytes are skipped without leaving the loop.
                        if (datagramPacket.length < 25)
                            continue
                        val packet = datagramPacket.data
                        var name = ""
                        var port2 = ""
                        var ip = ""
                        var mac = ""
                        // Only packets whose first four bytes match this fixed header are parsed;
                        // all others are dropped and listening continues.
                        if (packet[0].toInt() == -18 && packet[1].toInt() == -18 && packet[2].toInt() == 0 && packet[3].toInt() == 33) {
                            // Bytes 11 to 16 become a 12-character hex string; for example, 0x0a
                            // followed by 0x1b gives "0a1b", which is upper-cased to "0A1B".
                            for (i in 11..16) {

                                name += String.format("%02x", packet[i])
                            }
                            name = name.toUpperCase()
                            port2 += String.format("%02x", packet[17])
                            // Masking with 0xff makes the byte unsigned before the hex round trip;
                            // for example, byte -64 becomes 192, formats as "c0" and parses back
                            // to 192.
                            val ip1: Int = String.format("%02x", packet[18].toInt().and(0xff)).toInt(16)
                            val ip2: Int = String.format("%02x", packet[19].toInt().and(0xff)).toInt(16)
                            val ip3: Int = String.format("%02x", packet[20].toInt().and(0xff)).toInt(16)
                            val ip4: Int = String.format("%02x", packet[21].toInt().and(0xff)).toInt(16)

                            ip = ip1.toString() + "." + ip2.toString() + "." + ip3.toString() + "." + ip4.toString()


                            // %02x shows a negative Byte as two unsigned digits, so -1 gives "ff",
                            // and the six parts are joined with dots, as in "aa.bb.cc.dd.ee.ff".
                            var mac1: String = String.format("%02x", packet[22])
                            var mac2 = String.format("%02x", packet[23])
                            var mac3 = String.format("%02x", packet[24])
                            var mac4 = String.format("%02x", packet[25])
                            var mac5 = String.format("%02x", packet[26])
                            var mac6 = String.format("%02x", packet[27])
                            mac = mac1 + "." + mac2 + "." + mac3 + "." + mac4 + "." + mac5 + "." + mac6
                            // Stopping before the callback sets the disable flag and closes the
                            // socket, so the loop ends after this packet and the sender stops as
                            // well.
                            stopConfig()
                            // Arguments are passed in this order: the ip, the hex string from
                            // bytes 11 to 16, and the dotted string from bytes 22 to 27.
                            configListener?.configSuccess(ip, name, mac)
                        }
                    }
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    configListener?.configTimeOut()
                } catch (e: SocketException) {
                    // Also reached when stopConfig closes the socket during a receive; this path
                    // reports nothing to the listener.
                    e.printStackTrace()
                } finally {
                    // Runs on every exit, so the sender loop ends whenever the receiver does.
                    stopConfig()
                    if (datagramSocket != null)
                        datagramSocket!!.close()
                }
            } catch (e: SocketException) {
                // The port could not be bound: the socket is closed and the failure reported.
                e.printStackTrace()
                stopConfig()
                configListener?.configFail()
            }

        }
    }

    inner class UDPReqThread : Runnable {

        override fun run() {
            errorId = 0
            try {
                val isWifiConnected = wifiManager!!.isWifiEnabled
                // With Wi-Fi disabled the sender sends nothing and reports no failure; the attempt
                // then ends by the receiver's timeout or by a stopConfig call.
                if (isWifiConnected) {
                    while (isStart) {
                        // Repeats every 500 ms until stopConfig clears isStart or a call returns
                        // false.
                        var success = smartConfig!!.startConfig(pwd!!)
                        if (!success) {
                            break
                        }
                        Thread.sleep(500)
                    }
                }
            } catch (e: OneShotException) {
                e.printStackTrace()
                errorId = e.errorID
                // Only code 103 ends the attempt and reports failure; any other code is just
                // stored in errorId, and the sender stops without a callback.
                if (errorId == 103) {
                    stopConfig()
                    configListener?.configFail()
                }
            } catch (e: Exception) {
                // Any other exception ends the sender silently, such as a NullPointerException
                // when setContent was not called.
                e.printStackTrace()
            }
        }
    }

    /**
     * configSuccess comes only from the receiver, configTimeOut only after 60 s with no datagram,
     * and configFail from a bind failure or sender error 103.
     */
    interface ConfigListener {
        fun configSuccess(ip: String, mac: String, router_mac: String)
        fun configTimeOut()
        fun configFail()
    }
}
