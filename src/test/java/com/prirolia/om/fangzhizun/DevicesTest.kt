/*
 * Exercises a room's device list, deleting devices and the three add screens against the loopback
 * cloud server. Most tests first call cached(), which logs in and runs MainActivity until the
 * gateway list is stored in shared preferences. Both room() and the add screens read the cached
 * rooms and gateways from there. A room screen is opened with a house parsed from the cached room
 * JSON, and its rows are read from the DeviceAdapter data. Deletions and additions are checked
 * both in that list and in the cloud server's own device records.
 */
package com.prirolia.om.fangzhizun

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.om.fangzhizun.adapter.DeviceAdapter
import com.prirolia.om.fangzhizun.bean.HousesListBean
import com.prirolia.om.fangzhizun.ui.AddDeviceActivity
import com.prirolia.om.fangzhizun.ui.AddJaDeSafeActivity
import com.prirolia.om.fangzhizun.ui.AddSingleDeviceActivity
import com.prirolia.om.fangzhizun.ui.AirPairActivity
import com.prirolia.om.fangzhizun.ui.MainActivity
import com.prirolia.om.fangzhizun.ui.RoomActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A room's devices: listing, deleting, and adding a 2.4G, single or safe device. */
@RunWith(RobolectricTestRunner::class)
class DevicesTest : AppTestBase() {

    /** Logs in and lets MainActivity cache the rooms and gateways, as the add screens expect. */
    private fun cached() {
        loggedIn()
        launch(MainActivity::class.java)
        // Waits, up to the default ten seconds, only for the gateway cache to be non-empty; room()
        // then reads the cached room data as well.
        until { Tool_SharePreference.getGateWayData().isNotEmpty() }
    }

    private fun room(hsId: String): RoomActivity {
        // Parses the cached room JSON and picks the house by hsId; first throws
        // NoSuchElementException if the house is absent, so cached() must have run.
        val house = com.google.gson.Gson().fromJson(Tool_SharePreference.getRoomData(), HousesListBean::class.java).body.first { it.hsId == hsId }
        return launch(RoomActivity::class.java, Intent().putExtra("HousesBean", house))
    }

    /**
     * The cast ties these helpers to DeviceAdapter being the list's adapter.
     */
    private fun devices(room: RoomActivity) = room.findViewById<RecyclerView>(R.id.recyclerView).adapter as DeviceAdapter

    private fun listed(room: RoomActivity) = devices(room).datas.map { it.devSpare1.sn }

    /**
     * Splits a code at its first hyphen: "011234567890AB-123" gives sn "011234567890AB" and pwd
     * "123". Without a hyphen both extras would get the whole code, since substringBefore and
     * substringAfter return the input when the delimiter is missing.
     */
    private fun <T : Activity> add(cls: Class<T>, code: String, hsId: String = "H1002"): T =
            launch(cls, Intent().putExtra("sn", code.substringBefore('-')).putExtra("pwd", code.substringAfter('-')).putExtra("hsId", hsId))

    private fun delete(room: RoomActivity, sn: String) {
        val device = devices(room).datas.first { it.devSpare1.sn == sn }
        // Calls the adapter's long-press callback directly with the decor view as the view
        // argument, bypassing touch handling.
        devices(room).longListener!!.callBack(room.window.decorView, device)
        // Confirms in the dialog shown last; the delete result arrives asynchronously, so callers
        // wait with until or untilToast.
        ShadowDialog.getLatestDialog().findViewById<View>(com.prirolia.lib.R.id.txt_confirm).performClick()
    }

    @Test
    fun roomListsItsDevicesOrNoneAndOpensPairingForAnAirConditioner() {
        cached()
        val room = room("H1001")
        // The seeded house H1001 holds four devices; the wait also covers the list request.
        until { listed(room).size == 4 }
        // Tapping the type 9 row starts nothing, while the type 42 row starts AirPairActivity.
        devices(room).listener!!.callBack(room.window.decorView, devices(room).datas.first { it.devSpare1.type == 9 })
        assertNull(shadowOf(room).nextStartedActivity)
        devices(room).listener!!.callBack(room.window.decorView, devices(room).datas.first { it.devSpare1.type == 42 })
        assertEquals(AirPairActivity::class.java.name, shadowOf(room).nextStartedActivity.component!!.className)

        val empty = room("H1002")
        // An empty list gives no row count to wait on, so the test waits for the refresh spinner
        // to stop instead.
        until { !empty.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing }
        assertEquals(emptyList<String>(), listed(empty))
    }

    @Test
    fun deleteUnbindsADeviceBySnAndAGatewayByMac() {
        cached()
        val room = room("H1001")
        until { listed(room).size == 4 }
        delete(room, "0A1234567890AB")
        untilToast("删除成功")
        until { listed(room).size == 3 }
        // cloud.device returns null once the record is gone from the cloud server.
        assertNull(cloud.device("0A1234567890AB"))

        delete(room, "00AABBCCDDEE02")
        until { listed(room).size == 2 }
        assertNull(cloud.device("00AABBCCDDEE02"))
    }

    @Test
    fun deleteReportsNoRightAndFailure() {
        cached()
        val room = room("H1001")
        until { listed(room).size == 4 }
        // Moving the cloud record to another company makes the delete answer with the no-right
        // toast.
        cloud.device("0A1234567890AB").co = "CO2002"
        delete(room, "0A1234567890AB")
        untilToast("权限不足,删除失败")
        // Removing the record server-side makes the next delete fail with the plain failure toast.
        cloud.devices.removeIf { it.sn == "00AABBCCDDEE02" }
        delete(room, "00AABBCCDDEE02")
        untilToast("删除失败")
    }

    @Test
    fun addA24GRoadDeviceUnderAGatewayThenSeeItInTheRoom() {
        cached()
        val room = room("H1002")
        val add = add(AddDeviceActivity::class.java, "011234567890AB-123")
        // For this code the road picker is shown; for the "0A…" code in the next test it is
        // hidden.
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.layout_road).visibility)
        // Each missing choice is reported in turn: first the gateway, then the road count, each
        // with its own toast.
        click(add, R.id.txt_add)
        assertEquals("请选择网关", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        click(add, R.id.layout_center)
        // Row 0 of the gateway dialog becomes the pid 00AABBCCDDEE01 checked below.
        pickInDialog(0)
        click(add, R.id.txt_add)
        assertEquals("请选择开关路数", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        click(add, R.id.layout_road)
        // Road row 1 leads to "2" stored for this sn in codeStorage, checked below.
        pickInDialog(1)
        click(add, R.id.txt_add)
        until { add.isFinishing }
        val bound = cloud.device("011234567890AB")
        assertEquals("00AABBCCDDEE01", bound.pid)
        assertEquals(1, bound.type)
        // place joins the company and the house with a slash.
        assertEquals("CO1001/H1002", bound.place)
        assertEquals("2", cloud.codeStorage["011234567890AB"])
        until { listed(room) == listOf("011234567890AB") }
    }

    @Test
    fun addingABoundDeviceAgainFails() {
        cached()
        // This sn is already among H1001's seeded devices, so adding it again is refused and the
        // screen stays open.
        val add = add(AddDeviceActivity::class.java, "0A1234567890AB-123")
        assertEquals(View.GONE, add.findViewById<View>(R.id.layout_road).visibility)
        click(add, R.id.layout_center)
        pickInDialog(0)
        click(add, R.id.txt_add)
        untilToast("添加失败")
        assertFalse(add.isFinishing)
    }

    @Test
    fun addASingleDeviceRegistersItsMacWithoutTheTypePrefix() {
        cached()
        val room = room("H1002")
        val add = add(AddSingleDeviceActivity::class.java, "0E1234567890AB-456")
        click(add, R.id.txt_add)
        until { add.isFinishing }
        // The single device is registered without its two-character prefix: "0E1234567890AB" is
        // found as "1234567890AB".
        val bound = cloud.device("1234567890AB")
        assertEquals(14, bound.type)
        assertEquals("H1002", bound.hsId)
        until { listed(room) == listOf("1234567890AB") }
    }

    @Test
    fun addASafeDeviceUnderTheSafeGateway() {
        cached()
        // hsId H1003 goes to the bound record, and row 0 of the gateway dialog here is
        // 00AABBCCDDEE02.
        val add = add(AddJaDeSafeActivity::class.java, "2C1234567890AB-789", hsId = "H1003")
        click(add, R.id.layout_center)
        pickInDialog(0)
        click(add, R.id.txt_add)
        until { add.isFinishing }
        val bound = cloud.device("2C1234567890AB")
        assertEquals("00AABBCCDDEE02", bound.pid)
        assertEquals("H1003", bound.hsId)
    }

    @Test
    fun addWithoutCachedRoomsAsksForARoom() {
        val add = add(AddJaDeSafeActivity::class.java, "2C1234567890AB-789")
        // Without cached() no rooms are cached; one gateway is written by hand so the gateway step
        // passes and the room check is the one that fails.
        Tool_SharePreference.setGateWayData("{\"code\":1,\"body\":[{\"devSpare1\":{\"sn\":\"00AABBCCDDEE02\",\"type\":45}}]}")
        click(add, R.id.layout_center)
        pickInDialog(0)
        click(add, R.id.txt_add)
        assertEquals("请选择房间", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertTrue(!add.isFinishing)
    }
}
