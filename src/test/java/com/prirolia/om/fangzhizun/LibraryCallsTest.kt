package com.prirolia.om.fangzhizun

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import com.prirolia.lib.bean.BaseBean
import com.prirolia.lib.database.PriroliaDBOperation
import com.prirolia.lib.lan.CMDFactory
import com.prirolia.lib.lan.NettyLanSocketClientHandler
import com.prirolia.lib.ui.adapter.SelectOperationAdapter
import com.prirolia.lib.utils.DeviceIconUtil
import com.prirolia.lib.utils.DeviceTypeUtil
import com.prirolia.lib.utils.Tool_TypeTranslated as T
import com.prirolia.om.fangzhizun.adapter.DeviceAdapter
import com.prirolia.om.fangzhizun.adapter.SelectGateWayAdapter
import com.prirolia.om.fangzhizun.adapter.SelectRoomAdapter
import com.prirolia.om.fangzhizun.bean.DeviceBean
import com.prirolia.om.fangzhizun.bean.HousesBean
import com.prirolia.om.fangzhizun.convert.RoadConvert
import com.prirolia.om.utils.Tool_WIFIManager
import io.netty.buffer.Unpooled
import io.netty.channel.embedded.EmbeddedChannel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** The library's public calls that the app itself does not call. */
@RunWith(RobolectricTestRunner::class)
class LibraryCallsTest {

    private fun base(sn: String, name: String, type: Int) =
            BaseBean().apply { this.sn = sn; pid = "00AABBCCDDEE01"; this.name = name; this.type = type; subtype = 2; place = "CO1001/H1001" }

    private fun BaseBean.row() = listOf(sn, pid, name, type, subtype, place)

    @Test
    fun deviceBackupTableKeepsOneRowPerSnAndABulkWriteReplacesItAll() {
        val db = PriroliaDBOperation.getInstance() // initialised by the Application
        db.insertBase(base("2A1234567890CD", "空调", 42))
        db.insertBase(base("2A1234567890CD", "主卧空调", 42))
        assertEquals(base("2A1234567890CD", "主卧空调", 42).row(), db.queryBase("2A1234567890CD").row())
        assertNull(db.queryBase("0A1234567890AB"))

        db.insertAllBase(arrayListOf(base("0A1234567890AB", "遥控", 10), base("011234567890AB", "开关", 1)))
        assertEquals(listOf("0A1234567890AB", "011234567890AB"), db.queryBaseList().map { it.sn })
        db.delBase("0A1234567890AB")
        assertEquals(listOf(base("011234567890AB", "开关", 1).row()), db.queryBaseList().map { it.row() })

        // A bulk write that fails partway leaves the table as it was.
        db.insertAllBase(arrayListOf(base("0A1234567890AB", "遥控", 10), null))
        assertEquals(listOf("011234567890AB"), db.queryBaseList().map { it.sn })
    }

    @Test
    fun roadCodesMarkTheRoadsThenTheirStateRoadZeroLeftmost() {
        val road = RoadConvert()
        assertEquals("2020", road.getSingleString(2, true))
        assertEquals("2000", road.getSingleString(2, false))
        assertEquals("0101", road.getSingleString(7, true))
        assertNull(road.getSingleString(8, true))

        assertEquals("e0a0", road.getMultipleString(3, true, false, true, true, true, true, true, true))
        assertEquals("ff7f", road.getMultipleString(8, false, true, true, true, true, true, true, true))
        assertEquals("0000", road.getMultipleString(9, true, true, true, true, true, true, true, true))
    }

    @Test
    fun typeTranslatedConvertsHexBinaryAndBytesAndSumsTheChecksum() {
        assertEquals("0a", T.decimal2hex(26 - 16, 2))
        assertEquals("2345", T.decimal2hex(0x12345, 4))
        assertEquals("1010", T.decimal2binaryString(26 - 16, 4))
        assertEquals("0001", T.decimal2binaryString(0x11, 4))
        assertEquals("a9", T.binaryString2hexString("10101001"))
        assertNull(T.binaryString2hexString("1010"))
        assertEquals("10101001", T.hexString2binaryString("a9"))
        assertNull(T.hexString2binaryString("a"))
        assertArrayEquals(byteArrayOf(-1, 0x2c), T.hexStringToBytes("FF2c"))
        assertArrayEquals(byteArrayOf(-1, 0x2c), T.hexString2Bytes("ff2C"))
        assertEquals("FF2C", T.bytesToHexString(byteArrayOf(-1, 0x2c)))

        // The low byte of the sum of all bytes: ff + ff + 03 = 0x201.
        assertEquals("01", T.getCheckCrc("ffff03"))
        assertNull(T.getCheckCrc("fff"))
        assertNull(T.getCheckCrc("zz"))
    }

    @Test
    fun cmdFrameHasHeaderLengthChainedChecksumTypeAndData() {
        // FFFF, 00, length, 0000, four checksum bytes, type, data.
        assertEquals("FFFF000B0000FFFEFC07FE", CMDFactory.bytesToHex(CMDFactory().getBytes(0xFE, ByteArray(0))))
        // Checksum byte i: the bytes at i, i+4, ... (checksum zeroed) + key[i] + checksum byte i-1:
        // 1F+01=20, FF+02+20=21, FD+03+21=21, 1D+04+21=42.
        val keyed = CMDFactory().apply { key = byteArrayOf(1, 2, 3, 4) }
        assertEquals("FFFF000D000020212142FD1020", CMDFactory.bytesToHex(keyed.getBytes(0xFD, CMDFactory.hexToBytes("1020"))))
    }

    @Test
    fun lanFramesTooShortOrWithoutHeaderAreReleased() {
        val short = Unpooled.wrappedBuffer(CMDFactory.hexToBytes("FFFF000B"))
        val noHeader = Unpooled.wrappedBuffer(CMDFactory.hexToBytes("0000000B0000FFFEFC07FE"))
        EmbeddedChannel(NettyLanSocketClientHandler()).writeInbound(short, noHeader)
        assertEquals(listOf(0, 0), listOf(short.refCnt(), noHeader.refCnt()))
    }

    @Test
    fun assigningAnAdaptersOwnListBackKeepsItsRows() {
        val operations = SelectOperationAdapter().apply { datas = mutableListOf("添加设备") }
        operations.datas.add("添加网关")
        operations.datas = operations.datas
        assertEquals(listOf("添加设备", "添加网关"), operations.datas)

        val devices = DeviceAdapter().apply { datas = listOf(DeviceBean()) }
        devices.datas = devices.datas
        val rooms = SelectRoomAdapter().apply { datas = listOf(HousesBean()) }
        rooms.datas = rooms.datas
        val gateways = SelectGateWayAdapter().apply { datas = listOf(DeviceBean()) }
        gateways.datas = gateways.datas
        assertEquals(listOf(1, 1, 1), listOf(devices.itemCount, rooms.itemCount, gateways.itemCount))
    }

    @Test
    fun deviceLabelsAndIconsFollowTypeSnPrefixAndSubtype() {
        val context = RuntimeEnvironment.getApplication()
        val labels = DeviceTypeUtil()
        assertEquals("空调控制器", labels.type(context, 10, ""))
        assertEquals("空调伴侣", labels.type(context, 42, ""))
        assertEquals("伊丽莎白面板", labels.type(context, 8, "085553F0001"))
        assertEquals("情景面板", labels.type(context, 8, "0812345678"))
        assertEquals("卷帘", labels.type(context, 16, "", 2))
        assertEquals("紧急按钮", labels.type(context, 26, "1A5253AB", 5))
        assertEquals("未知设备", labels.type(context, 99, ""))

        assertEquals(R.drawable.ic_dt_aircondition_icon, DeviceIconUtil.icon("2A1234567890CD", 42))
        assertEquals(R.drawable.ic_dt_wifi_icon, DeviceIconUtil.icon("00AABBCCDDEE01", 1))
        assertEquals(R.drawable.ic_dt_plug_icon, DeviceIconUtil.icon("011234567890AB", 1))
        assertEquals(R.drawable.ic_dt_airpurifier_icon, DeviceIconUtil.icon("12525304AB", 18))
        assertEquals(R.drawable.ic_dt_safe_sos_icon, DeviceIconUtil.icon("1A5253AB", 26, 5))
        assertEquals("an unlisted type after a listed one", R.drawable.ic_dt_unknown_icon, DeviceIconUtil.icon("07AABBCCDDEE01", 7))
    }

    @Test
    fun wifiCountsAsOnOnlyWhileItsRadioIsOn() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        context.getSystemService(WifiManager::class.java).isWifiEnabled = false
        assertFalse(Tool_WIFIManager().isWifiEnabled(context))
    }
}
