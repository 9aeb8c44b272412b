/*
 * Drives a device's Wi-Fi setup, with each step run on its own background thread that reports
 * through a listener. The steps are: poll scans until a named hotspot appears, join it, send a UDP
 * payload once Wi-Fi is up, listen on a UDP port for a reply whose MAC matches, and finally drop
 * that hotspot and rejoin the earlier network. All steps share one lazily created
 * Tool_WIFIManager. Each loop except the send loop is gated by its own boolean field, which
 * clear() resets. The caller chains the steps by starting the next one from the previous
 * listener's callback.
 */
package com.prirolia.lib.config

import android.content.Context
import android.net.wifi.ScanResult
import android.text.TextUtils
import com.prirolia.lib.bean.WifiBean
import com.prirolia.lib.utils.Tool_Log4Trace.showInformation
import com.prirolia.om.utils.Tool_WIFIManager
import io.netty.util.ReferenceCountUtil
import java.io.IOException
import java.net.BindException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import kotlin.experimental.and

/**
 * State is per instance. The helper and the loop flags are plain fields written by the caller's
 * thread and read by the worker threads, so one instance should run each kind of step only once at
 * a time.
 */
class GateWayHotsportConfig {
    /**
     * 开始搜索到中控产生的热点    包含匹配    例如：需要找到Van_wr300,而当前只有Van_wr300_1323,也可找到

     *
     * @param context
     * @param ssid    目标热点名
     * @param searchApTimeout   搜索超时
     * @param listener
     */
    fun startSearchApVague(context: Context, ssid: String, searchApTimeout: Int, listener: OnSearchListener) {
        // Forwards false for the match flag, which getAppointWifi uses to allow a partial SSID
        // match.
        startSearchAp(context, ssid, searchApTimeout, false, listener)
    }

    /**
     * 开始搜索到中控产生的热点    精准搜索

     *
     * @param context
     * @param ssid
     * @param searchApTimeout
     */
    fun startSearchApAbsolutely(context: Context, ssid: String, searchApTimeout: Int, listener: OnSearchListener) {
        // Forwards true for the match flag, so only an exact SSID match ends the search.
        startSearchAp(context, ssid, searchApTimeout, true, listener)
    }

    /**
     * Created on first use by whichever public method runs first, then reused by all later calls.
     */
    private var tool_WIFIManager: Tool_WIFIManager? = null
    /**
     * Keeps the search loop running. It is cleared on success, on timeout, or by clear().
     */
    private var isSearchAp = false
    /**
     * Each round starts a scan, waits 1.5 s for results and then asks for the target. A miss that
     * is not yet past timeOut costs another 0.8 s, so a round takes about 2.3 s. With timeOut =
     * 10000 that allows roughly five rounds before onFail.
     */
    private fun startSearchAp(context: Context, targetSSID: String, timeOut: Int, isAbsolutely: Boolean, searchApListener: OnSearchListener) {
        if (tool_WIFIManager == null) {
            tool_WIFIManager = Tool_WIFIManager()
        }
        isSearchAp = true
        Thread(object : Runnable {
            override fun run() {
                // currentTime starts at 0, so the first timeout test gives a large negative value
                // and can never fail. Every round therefore scans at least once.
                val startTime = System.currentTimeMillis()
                var currentTime = 0L
                var showTime = 0L
                while (isSearchAp) {
                    // Each pass asks for a fresh scan; the result is only read after the 1.5 s
                    // sleep below.
                    tool_WIFIManager?.startSearchWifi(context)
                    try {
                        Thread.sleep(1500)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    // Returns null while no matching AP is in the latest scan results.
                    val scanResult = tool_WIFIManager?.getAppointWifi(context, targetSSID, isAbsolutely)
                    if (scanResult != null) {
                        //搜索到设备
                        isSearchAp = false
                        showInformation("发现目标AP：" + scanResult.SSID + "    mac:" + scanResult.BSSID)
                        searchApListener.onSuccess(scanResult)
                        return
                    } else if (currentTime - startTime >= timeOut) {
                        isSearchAp = false
                        showInformation("未发现目标到AP")
                        searchApListener.onFail()
                        return
                    } else {
                        try {
                            Thread.sleep(800)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }

                    }

                    // The time is updated only at the end of a round, so the timeout is judged
                    // against the previous round's end.
                    currentTime = System.currentTimeMillis()
                    // showTime starts at 0, so the first pass logs "继续搜索". After that it logs at
                    // most once every 3 s.
                    if (currentTime - showTime >= 3000) {
                        showTime = currentTime
                        showInformation("继续搜索")
                    }
                }
            }
        }).start()
    }

    /**
     * 连接指定热点
     * @param context
     * @param scanResult
     * @param password
     * @param listener
     */
    fun connectAp(context: Context, scanResult: ScanResult, password: String, timeout: Int, listener: OnConnectListener) {
        // Creating the helper here lets connectAp run even if no search was started first.
        if (tool_WIFIManager == null) {
            tool_WIFIManager = Tool_WIFIManager()
        }
        // Lets clear() stop the polling below; the connect request itself has already been issued.
        isConnectAp = true
        Thread(object : Runnable {
            override fun run() {
                val startTime = System.currentTimeMillis()
                var currentTime = 0L
                var showTime = 0L

                //1.连接指定ap
                var type = tool_WIFIManager?.getCipherTypeFromScanResult(scanResult) ?: 1
                // The cipher type comes from the scan result, and 1 is used if the helper is null.
                // Quotes are stripped because scan SSIDs may carry them.
                tool_WIFIManager?.connectWifi(context, scanResult.SSID.replace("\"", ""), password, type)

                //2.轮询     直到连接到指定WiFi
                while (isConnectAp) {
                    try {
                        Thread.sleep(3000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    //2.1 检测是否连接到指定AP
                    val wifiBean = tool_WIFIManager?.getWifiInfo(context)
                    // Success requires both SSIDs to be non-empty and equal once quotes are
                    // removed. Android reports the connected SSID wrapped in quotes, so
                    // "\"Van_wr300\"" matches "Van_wr300".
                    if (wifiBean != null && !TextUtils.isEmpty(wifiBean.ssid) && !TextUtils.isEmpty(scanResult.SSID)
                            && wifiBean.ssid.replace("\"", "") == scanResult.SSID.replace("\"", "")) {
                        // Clearing the flag before the callback means a clear() issued from inside
                        // onSuccess has nothing left to stop.
                        isConnectAp = false
                        showInformation("连接成功：" + wifiBean.ssid)
                        listener.onSuccess()
                        return
                    } else if (currentTime - startTime >= timeout) {
                        //2.2判断是否超时
                        isConnectAp = false
                        showInformation("连接失败")
                        listener.onFail()
                        return
                    } else {
                        try {
                            Thread.sleep(800)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }

                    // As in the search loop, currentTime is 0 on the first pass, so timeout is
                    // only checked from the second 3.8 s round onward.
                    currentTime = System.currentTimeMillis()
                    if (currentTime - showTime >= 3000) {
                        showTime = currentTime
                        showInformation("继续连接")
                    }
                }
            }
        }).start()
    }

    /**
     * Gates the connect-polling loop and is reset by clear().
     */
    private var isConnectAp = false

    /**
     * 发送wifi信息给中控
     * @param context
     * @param ip
     * @param port
     * @param data
     * @param timeout
     * @param listener
     */
    fun sendWifiInfoToCenter(context: Context, ip: String, port: Int, data: ByteArray, timeout: Int, listener: OnSendDataListener) {
        if (tool_WIFIManager == null) {
            tool_WIFIManager = Tool_WIFIManager()
        }
        // isOk is a local captured by the thread, not a field. clear() therefore cannot stop this
        // loop; it ends only on sending, on timeout or on an exception.
        var isOk = true
        Thread(object : Runnable {
            override fun run() {
                // The socket is unbound to any fixed port. It is opened before the try, so a
                // failure to create it escapes run() without calling the listener.
                val mSocket = DatagramSocket()
                val finalTimer = System.currentTimeMillis()
                var timer = 0L
                try {
                    // A hostname in ip would be resolved here when the address is built.
                    val mDatagramPacket = DatagramPacket(data, data.size, InetSocketAddress(ip, port))
                    while (isOk) {
                        // The loop waits until the helper reports an active Wi-Fi connection,
                        // checking about once a second.
                        if (tool_WIFIManager != null && tool_WIFIManager!!.isWifi(context)) {
                            Thread.sleep(1000)
                            // The same datagram is sent twice, 1 s apart, because UDP gives no
                            // delivery guarantee. onSuccess only means both sends returned, not
                            // that the centre received them.
                            mSocket.send(mDatagramPacket)
                            showInformation("第一次发送信息")
                            Thread.sleep(1000)
                            mSocket.send(mDatagramPacket)
                            showInformation("第二次发送信息")
                            listener.onSuccess()
                            isOk = false
                            ReferenceCountUtil.release(data)
                            mSocket.close()
                            mSocket.disconnect()
                            return
                        } else {
                            Thread.sleep(1000)
                            showInformation("发送信息等待中")
                            // timer is 0 on the first wait, so the difference is negative and the
                            // first timeout test never fires. With timeout = 5000, failure comes
                            // after about six 1 s waits.
                            if (timer - finalTimer >= timeout) {
                                isOk = false
                                showInformation("发送信息超时")
                                listener.onFail()
                                ReferenceCountUtil.release(data)
                                mSocket.close()
                                mSocket.disconnect()
                                return
                            }
                            // The timestamp is taken after the check, so each test sees the
                            // previous iteration's time.
                            timer = System.currentTimeMillis()
                        }
                    }
                } catch (e: Exception) {
                    // Any send or sleep failure reports onFail and closes the socket. The finally
                    // block still clears isOk.
                    e.printStackTrace()
                    listener.onFail()
                    ReferenceCountUtil.release(data)
                    mSocket.close()
                    mSocket.disconnect()
                } finally {
                    isOk = false
                }
            }
        }).start()
    }

    /**
     * Only written by clear(); no loop shown reads it.
     */
    private var isReceiveData = false

    /**
     * 开始接收中控数据，中控反馈中控MAC和IP信息
     * @param mac     目标中控mac
     */
    fun listenerCenterState(mac: String, port: Int, timeout: Int, listener: OnCheckOnlineListener) {
        // Set before the thread starts, so a clear() call right after this method returns is seen
        // by the loop.
        isCenterState = true
        Thread(object : Runnable {
            override fun run() {
                var socket: DatagramSocket? = null
                var rcvPkt: DatagramPacket? = null
                var buf: ByteArray? = null
                try {
                    // Binding a fixed port can throw BindException. That is caught separately
                    // below and reported as onRepeat.
                    socket = DatagramSocket(port)
                    // Set after the constructor has already bound the port, so it does not change
                    // how this bind behaves.
                    socket.reuseAddress = true
                    // Makes each receive() throw SocketTimeoutException after timeout ms of
                    // silence. That exception is handled in the IOException branch.
                    socket.soTimeout = timeout
                    buf = ByteArray(1024)
                    rcvPkt = DatagramPacket(buf, buf.size)
                    val finalTimer = System.currentTimeMillis()
                    var timer = 0L
                    while (isCenterState) {

                        if (socket.isClosed) {
                            isCenterState = false
                            socket.close()
                            socket.disconnect()
                            return
                        }
                        // receive() gives up after timeout ms without a datagram, which reports
                        // onFail below. The check after it covers datagrams that keep arriving.
                        socket.receive(rcvPkt)
                        // Shorter datagrams are ignored but still count toward the timeout check
                        // below.
                        if (rcvPkt.length >= 25) {
                            val data = rcvPkt.data
                            when {
                                (data[0] and 0xFF.toByte()) != 0xEE.toByte() -> ReferenceCountUtil.release(data)
                                (data[1] and 0xFF.toByte()) != 0xEE.toByte() -> ReferenceCountUtil.release(data)
                                (data[2] and 0xFF.toByte()) != 0x00.toByte() -> ReferenceCountUtil.release(data)
                                (data[3] and 0xFF.toByte()) != 0x21.toByte() -> ReferenceCountUtil.release(data)
                                else -> {
                                    //已确认中控对应mac地址
                                    var str_Mac = ""
                                    // Bytes 11..16 form the six-byte MAC. Each is printed as two
                                    // hex digits, with negative bytes shown unsigned, so 0xA1
                                    // gives "a1".
                                    for (i in 11..16) {
                                        str_Mac += String.format("%02x", data[i])
                                    }
                                    str_Mac = str_Mac.toUpperCase()
                                    var str_Gateway_ip = String.format("%02x", data[17])
                                    str_Gateway_ip = String.format("%02x", (data[18].toInt() and 0xff)).toInt(16).toString() + "." + String.format("%02x", (data[19].toInt() and 0xff)).toInt(16).toString() + "." + String.format("%02x", (data[20].toInt() and 0xff)).toInt(16).toString() + "." + String.format("%02x", (0xff and data[21].toInt())).toInt(16).toString()
                                    val str_GMask = (String.format("%02x", (data[22] and 0xFF.toByte()))
                                            + "." + String.format("%02x", (data[23] and 0xFF.toByte()))
                                            + "." + String.format("%02x", (data[24] and 0xFF.toByte()))
                                            + "." + String.format("%02x", (data[25] and 0xFF.toByte()))
                                            + "." + String.format("%02x", (data[26] and 0xFF.toByte()))
                                            + "." + String.format("%02x", (data[27] and 0xFF.toByte())))
                                    val wifiBean = WifiBean()
                                    wifiBean.ip = str_Gateway_ip
                                    wifiBean.macAddress = str_Mac
                                    showInformation("中控信息:IP" + str_Gateway_ip + " -- MAC:" + str_Mac)
                                    // Only the last four characters of the two uppercased strings
                                    // are compared. For example, "a1b2c3d4e5f6" matches any reply
                                    // ending in "E5F6".
                                    val a = mac.toUpperCase()
                                    val b = str_Mac.toUpperCase()
                                    if (a.substring(a.length - 4) == b.substring(b.length - 4)) {
                                        showInformation("正确：    a：" + a + "     b:" + b)
                                        // The caller's mac is passed back in uppercase, not the
                                        // MAC read from the packet.
                                        listener.onSuccess(a)
                                        isCenterState = false
                                        socket.close()
                                        socket.disconnect()
                                        return
                                    } else {
                                        showInformation("错误：    a：" + a + "     b:" + b)
                                    }
                                }
                            }
                        }

                        // This check guards against a stream of non-matching datagrams that keeps
                        // receive() from ever timing out. timer is 0 on the first pass, so it
                        // first applies on the second datagram.
                        if (timer - finalTimer >= timeout) {
                            showInformation("中控信息监听超时")
                            listener.onFail()
                            isCenterState = false
                            socket.close()
                            socket.disconnect()
                            return
                        }
                        // Updated after the check, so the elapsed time lags by one datagram.
                        timer = System.currentTimeMillis()
                    }
                    // Ended by clear(): the port is freed.
                    socket.close()
                } catch (e: BindException) {
                    // BindException is a subclass of IOException, so it must be caught first to be
                    // reported as onRepeat rather than onFail. The bind failed, so there is no
                    // socket to close.
                    showInformation("接收端口被重复使用")
                    listener.onRepeat()
                    e.printStackTrace()
                } catch (e: IOException) {
                    // A socket error or the receive timeout reports onFail, unless clear() ended
                    // listening.
                    e.printStackTrace()
                    // A timeout that arrives after clear() has reset isCenterState produces no
                    // callback.
                    if (isCenterState) listener.onFail()
                    isCenterState = false
                    socket?.close()
                    socket?.disconnect()
                }

            }
        }).start()
        // Logged on the caller's thread as soon as the worker starts, before any datagram can
        // arrive.
        showInformation("开始监听中控状态")
    }

    /**
     * 连接普通WiFi
     * @param context
     * @param goal_ssid
     * @param original_ssid
     * @param netWorkId
     */
    fun connectNormalWifi(context: Context, goal_ssid: String, original_ssid: String, netWorkId: Int, timeout: Int, listener: OnConnectNormalListener) {
        // Set before the thread starts so clear() can stop the recovery polling.
        isRecoveryWifi = true
        if (tool_WIFIManager == null) {
            tool_WIFIManager = Tool_WIFIManager()
        }
        Thread(object : Runnable {
            override fun run() {
                val startTime = System.currentTimeMillis()
                var currnetTime = 0L
                var showTime = 0L


                //1.删除指定热点
                tool_WIFIManager?.removeWifiConfiguration(context, goal_ssid)
                // The hotspot's saved configuration is removed first, so the device does not
                // rejoin it automatically.
                showInformation("移除热点：" + goal_ssid)

                // The 1 s pause separates removing the hotspot from requesting the saved network
                // by netWorkId.
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                //恢复之前热点
                tool_WIFIManager?.connectToConfigredWifi(context, original_ssid, netWorkId)
                // Only the request is made here; the loop below confirms which network actually
                // connected.
                showInformation("恢复热点：" + original_ssid)

                while (isRecoveryWifi) {
                    try {
                        Thread.sleep(3000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    val info = tool_WIFIManager?.getWifiInfo(context)
                    // While no SSID is reported, the loop keeps polling every 3 s until the timeout.
                    if (info != null && !TextUtils.isEmpty(info.ssid)) {
                        // The order of checks matters. An exact match with the original SSID wins.
                        // Any other Wi-Fi connection reports onOtherSuccess at once, before the
                        // timeout test. A timeout is reached only while connected to nothing
                        // recognised as Wi-Fi.
                        if (info.ssid.replace("\"", "") == original_ssid.replace("\"", "")) {
                            //1.连接上指定网络
                            isRecoveryWifi = false
                            showInformation("恢复指定热点成功：" + info.ssid)
                            listener.onAppointSuccess()
                            return
                        } else if (tool_WIFIManager?.isWifi(context) == true) {
                            //2.连接上其他网络
                            showInformation("恢复其他热点成功：" + info.ssid)
                            listener.onOtherSuccess()
                            return
                        } else if (currnetTime - startTime >= timeout) {
                            //3.超时
                            isRecoveryWifi = false
                            showInformation("恢复网络超时")
                            listener.onFail()
                            return
                        } else {
                            try {
                                Thread.sleep(800)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                        }

                        // currnetTime starts at 0, so on this path the timeout is first judged on
                        // the round after an SSID appears.
                        currnetTime = System.currentTimeMillis()
                        if (currnetTime - showTime >= 3000) {
                            showTime = currnetTime
                            showInformation("继续恢复")
                        }
                    } else if (System.currentTimeMillis() - startTime >= timeout) {
                        isRecoveryWifi = false
                        showInformation("恢复网络超时")
                        listener.onFail()
                        return
                    }
                }
            }
        }).start()
    }

    private var isCenterState = false
    private var isRecoveryWifi = false

    /**
     * 清空标记
     */
    fun clear() {
        // Each loop sees its flag only at its next check, after any sleep or blocking receive in
        // progress. No listener is called for a loop stopped this way.
        isSearchAp = false
        isConnectAp = false
        isReceiveData = false
        isRecoveryWifi = false
        isCenterState = false
    }

    /**
     * Callbacks run on the search worker thread, not the caller's thread. onSuccess receives the
     * matching scan entry for connectAp.
     */
    interface OnSearchListener {
        fun onSuccess(scanResult: ScanResult)

        fun onFail()
    }

    /**
     * Called from the connect worker thread. onSuccess means the reported SSID equals the scan
     * result's SSID.
     */
    interface OnConnectListener {
        fun onSuccess()

        fun onFail()
    }

    /**
     * onSuccess fires after two sends; onFail fires on timeout or any exception during sending.
     */
    interface OnSendDataListener {
        fun onSuccess()

        fun onFail()
    }

    /**
     * onSuccess receives the caller's MAC in uppercase. onRepeat means the listen port could not
     * be bound. onFail covers timeouts and socket errors.
     */
    interface OnCheckOnlineListener {
        fun onSuccess(mac: String)

        fun onFail()

        fun onRepeat()
    }

    /**
     * onAppointSuccess means the original SSID is connected again. onOtherSuccess means some other
     * Wi-Fi network connected instead.
     */
    interface OnConnectNormalListener {
        fun onAppointSuccess()

        fun onOtherSuccess()

        fun onFail()

    }

}
