package com.prirolia.om.fangzhizun

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.prirolia.lib.config.GateWayHotsportConfig
import com.prirolia.lib.config.esptouch.EsptouchTask
import com.prirolia.lib.database.PriroliaDBOperation
import com.prirolia.lib.lan.CMDFactory
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.om.fangzhizun.ui.ConfigGateWayHotSpotActivity
import com.prirolia.om.fangzhizun.ui.ConfigGateWayOneKeyActivity
import com.prirolia.om.fangzhizun.ui.ConfigInfoActivity
import com.prirolia.om.fangzhizun.ui.ConfigSafeGateWayHotSpotActivity
import com.prirolia.om.fangzhizun.ui.ConfigSafeGateWayOneKeyActivity
import com.prirolia.om.fangzhizun.ui.GuideConfigGateWayActivity
import com.prirolia.om.fangzhizun.ui.TypeSelectActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.ShadowWifiManager
import standin.GatewayServer
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Gateway setup over the LAN, against the gateway and cloud stand-ins on loopback. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GatewaySetupTest.JoiningWifi::class])
class GatewaySetupTest : AppTestBase() {

    /** The phone joins the network the app enables (the gateway's AP, or home again). */
    @Implements(WifiManager::class)
    class JoiningWifi : ShadowWifiManager() {
        /**
         * Reports the phone as joined to the enabled network: the quotes Android keeps around an
         * SSID are trimmed, then SSIDs starting with "Gateway_AP" get AP_BSSID and all others
         * HOME_BSSID.
         */
        @Implementation
        override fun enableNetwork(netId: Int, attemptConnect: Boolean): Boolean {
            val ssid = getWifiConfiguration(netId).SSID.trim('"')
            setConnectionInfo(wifiInfo(ssid, if (ssid.startsWith("Gateway_AP")) AP_BSSID else HOME_BSSID, netId))
            return super.enableNetwork(netId, attemptConnect)
        }
    }

    companion object {
        /**
         * The cloud records the gateway as "00" + MAC, and the expected names end in "-E10", the
         * last three hex digits.
         */
        const val MAC = "AABBCCDDEE10"
        /**
         * The same address as MAC in lowercase colon form, given out for the gateway's AP and its
         * scan result.
         */
        const val AP_BSSID = "aa:bb:cc:dd:ee:10"
        const val HOUSE = "H1002"
        /**
         * The name the cloud holds for HOUSE, as the config screen shows it.
         */
        const val HOUSE_NAME = "翠苑小区 5幢 1101"
        const val PWD = "home-pass-8"

    }

    /**
     * Set only by pairing tests; null otherwise, so stopGateway has nothing to stop.
     */
    private var gateway: GatewayServer? = null

    @Before
    fun lan() {
        // These targets are read as system properties; loopback sends the app's LAN traffic to the
        // gateway server and the test's own sockets.
        listOf("smartconfig.target", "esptouch.target", "gateway.ap.host").forEach { System.setProperty(it, "127.0.0.1") }
        loggedIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Wraps the CO1001 houses in the {code, body} shape the app caches, so room pickers have
        // data without MainActivity running.
        Tool_SharePreference.setRoomData(Gson().toJson(mapOf("code" to 1, "body" to cloud.houses["CO1001"])))
        // Two networks are in range, and the hotspot test expects only Gateway_AP_E10 to be
        // offered.
        shadowOf(wifi).setScanResults(listOf(
            ShadowScanResult.newInstance("Neighbour", "22:33:44:55:66:77", "[WPA2-PSK-CCMP]", -70, 2437),
            ShadowScanResult.newInstance("Gateway_AP_E10", AP_BSSID, "[WPA2-PSK-CCMP]", -40, 2412)))
    }

    @After
    fun stopGateway() {
        gateway?.stop()
    }

    /**
     * Moves the main looper's clock on by whole seconds, running timers due in that span without
     * real waiting.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * A setup screen counts as failed once its error layout is visible.
     */
    private fun failed(a: Activity) = a.findViewById<View>(R.id.rl_error).visibility == View.VISIBLE
    /**
     * Sends one datagram to loopback from an ephemeral port, then closes the socket.
     */
    private fun send(b: ByteArray, port: Int) = DatagramSocket().use { it.send(DatagramPacket(b, b.size, InetAddress.getLoopbackAddress(), port)) }

    /** The gateway's online frame as the stand-in sends it (MAC, 127.0.0.1), with no gateway behind it. */
    private fun online(port: Int) = send(ByteArray(33).also {
        // In the 33-byte frame, bytes 0 and 1 are 0xEE and byte 3 is 0x21; bytes not set here stay
        // zero.
        it[0] = 0xEE.toByte(); it[1] = 0xEE.toByte(); it[3] = 0x21
        // The MAC bytes start at offset 11 and the loopback address bytes at offset 18.
        CMDFactory.hexToBytes(MAC).copyInto(it, 11)
        byteArrayOf(127, 0, 0, 1).copyInto(it, 18)
    }, port)

    private fun clickRow(list: RecyclerView, pos: Int) {
        // Clicks the row's R.id.layout child rather than the item view itself.
        list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(R.id.layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** ConfigInfoActivity as the guide starts it. */
    private fun configInfo(type: String, configType: String, hsId: String = HOUSE) = launch(ConfigInfoActivity::class.java,
        Intent().putExtra("type", type).putExtra("configType", configType).putExtra("hsId", hsId))

    private fun typePasswordAndStart(info: ConfigInfoActivity) {
        // Waits for the screen to show the current SSID before typing the password.
        until { text(info, R.id.txt_wifi_ssid) == "Home" }
        type(info, R.id.edit_pwd, PWD)
        click(info, R.id.txt_config)
    }

    private fun registered(setup: Activity, type: Int, name: String) {
        // Pairing may take up to 30 seconds; the setup activity finishing marks the end, and the
        // toast then confirms success.
        until(30) { setup.isFinishing }
        assertEquals("添加成功", toast())
        // single throws on zero or several matches, so exactly one record with sn "00" + MAC must
        // be in the house.
        val gw = cloud.devicesOf("CO1001", HOUSE).single { it.sn == "00$MAC" }
        assertEquals(type, gw.type)
        assertEquals(name, gw.name)
    }

    private fun oneKey(configType: String, cls: Class<out Activity>, type: Int, name: String, typedName: String? = null) {
        gateway = GatewayServer.start(MAC)
        onWifi()
        val info = configInfo("oneKey", configType)
        // A typed name replaces the default, and the cloud name is it plus "-E10".
        typedName?.let { type(info, R.id.edit_name, it) }
        typePasswordAndStart(info)
        assertTrue(info.isFinishing)
        registered(follow(info, cls), type, name)
        assertEquals(PWD, gateway!!.pwd)
        // The gateway must have been told the API's host and port.
        assertEquals(Api_FangZhiZun.host to Api_FangZhiZun.port, gateway!!.host to gateway!!.port)
        assertTrue("0xFD checked with the gateway's new key", gateway!!.keyOk)
    }

    private fun hotspot(configType: String, cls: Class<out Activity>, type: Int, name: String) {
        gateway = GatewayServer.start(MAC)
        onWifi()
        val info = configInfo("hotSpot", configType)
        typePasswordAndStart(info)
        // Starting a hotspot setup opens an access-point dialog; refresh rescans, and idle(1) lets
        // the list update.
        val aps = ShadowDialog.getLatestDialog()
        aps.findViewById<View>(R.id.layout_refresh).performClick()
        idle(1)
        assertEquals("only the gateway's AP is offered", 1, aps.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        pickInDialog(0)
        // Confirms the chosen AP in whichever dialog is now the latest.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_confirm).performClick()
        registered(follow(info, cls), type, name)
        assertEquals(listOf("Home", PWD, Api_FangZhiZun.host), listOf(gateway!!.ssid, gateway!!.pwd, gateway!!.host))
        assertEquals(Api_FangZhiZun.port, gateway!!.port)
        // After setup the phone must be back on Home; JoiningWifi's enableNetwork is what moves
        // the reported connection there.
        assertEquals("back on the home Wi-Fi", "\"Home\"", wifi.connectionInfo.ssid)
    }

    @Test
    fun modeChoiceOpensTheGuideWhichNeedsWifi() {
        val select = launch(TypeSelectActivity::class.java, Intent().putExtra("configType", "SafeGateWay").putExtra("hsId", HOUSE))
        // Row 1 of the type list is the hotspot mode, as the type extra of the started
        // ConfigInfoActivity shows below.
        clickRow(select.findViewById(R.id.recyclerView), 1)
        assertTrue(select.isFinishing)
        val guide = follow(select, GuideConfigGateWayActivity::class.java)
        assertEquals("长按安防网关配网键，直到指示灯超快闪后点击下一步", text(guide, R.id.txt_tip))

        // Without Wi-Fi, next only shows a toast; peekNextStartedActivity checks this without
        // consuming the record.
        click(guide, R.id.txt_next)
        assertEquals("请先连接WIFI", toast())
        assertNull(shadowOf(guide).peekNextStartedActivity())
        assertFalse(guide.isFinishing)

        onWifi()
        click(guide, R.id.txt_next)
        assertTrue(guide.isFinishing)
        val info = follow(guide, ConfigInfoActivity::class.java)
        assertEquals("hotSpot", info.intent.getStringExtra("type"))
        // The name field defaults by configType, and the room name comes from the cached houses by
        // hsId.
        assertEquals("安防网关", text(info, R.id.edit_name))
        assertEquals(HOUSE_NAME, text(info, R.id.txt_room_name))
        until { text(info, R.id.txt_wifi_ssid) == "Home" }
    }

    @Test
    fun guideTipAndBlinkFollowModeAndType() {
        // Each row gives mode, configType, tip and blink period in milliseconds; the list is
        // untyped, hence the casts below. One-key modes blink at 500 ms and hotspot modes at 100
        // ms.
        for ((mode, type, tip, blink) in listOf(
            listOf("oneKey", "GateWay", "长按网关配网键，直到指示灯快闪后点击下一步", 500L),
            listOf("oneKey", "SafeGateWay", "长按安防网关配网键，直到指示灯快闪后点击下一步", 500L),
            listOf("hotSpot", "GateWay", "长按网关配网键，直到指示灯超快闪后点击下一步", 100L),
            listOf("hotSpot", "SafeGateWay", "长按安防网关配网键，直到指示灯超快闪后点击下一步", 100L))) {
            val guide = launch(GuideConfigGateWayActivity::class.java,
                Intent().putExtra("type", mode as String).putExtra("configType", type as String).putExtra("hsId", HOUSE))
            assertEquals("$mode/$type", tip, text(guide, R.id.txt_tip))
            // The dot's animation duration is its blink period.
            assertEquals("$mode/$type", blink, guide.findViewById<View>(R.id.img_dot).animation.duration)
        }
    }

    @Test
    fun aCancelledLocationRequestStillLetsTheGuideGoOn() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val guide = launch(GuideConfigGateWayActivity::class.java,
            Intent().putExtra("type", "oneKey").putExtra("configType", "GateWay").putExtra("hsId", HOUSE))
        guide.onRequestPermissionsResult(0, arrayOf(), IntArray(0)) // an interrupted request's empty answer
        onWifi()
        click(guide, R.id.txt_next)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun passwordIsKeptPerSsidAndARoomMustBeChosen() {
        // Off Wi-Fi, ConfigInfoActivity shows a toast and finishes as soon as it is created.
        val offline = configInfo("oneKey", "GateWay")
        assertEquals("当前不是WIFI状态", toast())
        assertTrue(offline.isFinishing)

        onWifi()
        val first = configInfo("oneKey", "GateWay", hsId = "") // as the main screen's add menu sends it
        assertEquals("", text(first, R.id.txt_room_name))
        // Starting with no room chosen is refused, yet the password is still saved for the SSID in
        // the local database, which the until below waits for.
        typePasswordAndStart(first)
        assertEquals("请选择房间", toast())
        assertNull(shadowOf(first).peekNextStartedActivity())
        until { PriroliaDBOperation.getInstance().queryWifi("Home")?.pwd == PWD }

        val again = configInfo("oneKey", "GateWay", hsId = "")
        // A new screen on the same SSID prefills the saved password.
        until { text(again, R.id.edit_pwd) == PWD }
        click(again, R.id.layout_room)
        // Row 1 of the room picker is HOUSE, as the label check shows.
        pickInDialog(1)
        assertEquals(HOUSE_NAME, text(again, R.id.txt_room_name))
        // A long press on the SSID shows host and port fields, and the typed values are sent in
        // the extras in place of the defaults.
        again.findViewById<View>(R.id.txt_wifi_ssid).performLongClick()
        assertEquals(View.VISIBLE, again.findViewById<EditText>(R.id.edit_port).visibility)
        type(again, R.id.edit_host, "10.0.0.5")
        type(again, R.id.edit_port, "9000")
        click(again, R.id.txt_config)
        val next = shadowOf(again).nextStartedActivity
        assertEquals(ConfigGateWayOneKeyActivity::class.java.name, next.component!!.className)
        assertEquals(listOf("Home", PWD, HOUSE, "10.0.0.5", "网关"),
            listOf("ssid", "pwd", "hsId", "host", "name").map { next.getStringExtra(it) })
        // port travels as an Int extra and the rest as strings; name keeps its default "网关".
        assertEquals(9000, next.getIntExtra("port", 0))

        // On another SSID nothing is prefilled.
        onWifi("Office")
        val office = configInfo("oneKey", "GateWay")
        until { text(office, R.id.txt_wifi_ssid) == "Office" }
        assertEquals("nothing saved for this SSID", "", text(office, R.id.edit_pwd))
    }

    @Test
    fun gatewayOneKey() = oneKey("GateWay", ConfigGateWayOneKeyActivity::class.java, 9, "网关-E10")

    @Test
    fun gatewayHotspot() = hotspot("GateWay", ConfigGateWayHotSpotActivity::class.java, 9, "网关-E10")

    @Test
    fun safeGatewayOneKeyUnderTheTypedName() =
        oneKey("SafeGateWay", ConfigSafeGateWayOneKeyActivity::class.java, 45, "客厅安防-E10", typedName = "客厅安防")

    @Test
    fun safeGatewayHotspot() = hotspot("SafeGateWay", ConfigSafeGateWayHotSpotActivity::class.java, 45, "安防网关-E10")

    @Test
    fun noAnswerEndsTheCountdownWithRetry() {
        onWifi()
        val info = configInfo("oneKey", "GateWay")
        typePasswordAndStart(info)
        val setup = follow(info, ConfigGateWayOneKeyActivity::class.java)
        val retry = setup.findViewById<View>(R.id.tv_retry)
        // The countdown starts at 120 seconds, so after 119 the label reads "1" and retry is still
        // hidden.
        idle(119)
        assertEquals("1", text(setup, R.id.txt_time))
        assertEquals(View.INVISIBLE, retry.visibility)
        // At 120 seconds setup gives up, showing retry and the error layout, with no gateway
        // registered.
        idle(1)
        assertEquals(View.VISIBLE, retry.visibility)
        assertEquals(View.VISIBLE, setup.findViewById<View>(R.id.rl_error).visibility)
        assertTrue(cloud.devicesOf("CO1001", HOUSE).none { it.sn == "00$MAC" })

        // Retry hides the button again and restarts the count at 120.
        click(setup, R.id.tv_retry)
        assertEquals(View.INVISIBLE, retry.visibility)
        assertEquals("120", text(setup, R.id.txt_time))
    }

    @Test
    fun oneKeyFailsAtOnceWhenItsPortIsTakenOrTheGatewayRefusesTcp() {
        onWifi()
        val info = configInfo("oneKey", "GateWay")
        typePasswordAndStart(info)
        // Holding UDP 50001 makes setup fail at once; use closes the socket once failure is seen,
        // so the retry below can bind.
        val setup = DatagramSocket(50001).use { // the port held by another socket
            follow(info, ConfigGateWayOneKeyActivity::class.java).apply { until(5) { failed(this) } }
        }
        click(setup, R.id.tv_retry)
        assertFalse(failed(setup))
        // Sending inside the condition repeats the frame on every poll, so it arrives whenever
        // setup starts listening.
        until(5) { online(50001); failed(setup) } // answered, but nothing on TCP 220
        assertTrue(cloud.devicesOf("CO1001", HOUSE).none { it.sn == "00$MAC" })
    }

    @Test
    fun safeOneKeyTimesOutWhenTheGatewayNeverComesOnline() {
        onWifi()
        val info = configInfo("oneKey", "SafeGateWay")
        typePasswordAndStart(info)
        val setup = follow(info, ConfigSafeGateWayOneKeyActivity::class.java)
        // The same repeat-on-every-poll pattern: the MAC and address text goes to
        // EsptouchTask.LISTEN_PORT until setup fails.
        until(40) { send("$MAC,127.0.0.1".toByteArray(), EsptouchTask.LISTEN_PORT); failed(setup) } // found, then 30 s on UDP 50003
    }

    @Test
    fun hotspotChecksFailWhenTheGatewayIsSilentOrNoWifiComesBack() {
        // With no connection and no gateway, both checks must report failure within eight seconds.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance()) // on no network
        val config = GateWayHotsportConfig()
        val fails = CountDownLatch(2)
        // Only the failure callbacks count the latch down, so any success would leave the await to
        // time out and the assert to fail.
        config.listenerCenterState(MAC, 50003, 300, object : GateWayHotsportConfig.OnCheckOnlineListener {
            override fun onSuccess(mac: String) {}
            override fun onRepeat() {}
            override fun onFail() = fails.countDown()
        })
        config.connectNormalWifi(app, "Gateway_AP_E10", "Home", -1, 0, object : GateWayHotsportConfig.OnConnectNormalListener {
            override fun onAppointSuccess() {}
            override fun onOtherSuccess() {}
            override fun onFail() = fails.countDown()
        })
        assertTrue(fails.await(8, TimeUnit.SECONDS))
    }
}
