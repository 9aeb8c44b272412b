package com.prirolia.om.fangzhizun

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.Spinner
import com.prirolia.lib.event.ResultEvent
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.om.fangzhizun.adapter.RoomsAdapter
import com.prirolia.om.fangzhizun.bean.HousesBean
import com.prirolia.om.fangzhizun.ui.MainActivity
import com.prirolia.om.fangzhizun.ui.RoomActivity
import com.prirolia.om.fangzhizun.ui.ScanCodeActivity
import com.prirolia.om.fangzhizun.ui.SearchRoomActivity
import com.prirolia.om.fangzhizun.ui.TypeSelectActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The room list, the add menu and the room search. */
@RunWith(RobolectricTestRunner::class)
class RoomsTest : AppTestBase() {

    private fun rooms(activity: android.app.Activity) =
            activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as RoomsAdapter

    private fun mainWithRooms(): MainActivity {
        loggedIn()
        val main = launch(MainActivity::class.java)
        until { Tool_SharePreference.getGateWayData().isNotEmpty() }
        return main
    }

    @Test
    fun mainListsTheHousesCachesThemAndTheGatewaysAndOpensOne() {
        val main = mainWithRooms()
        assertEquals(listOf("H1001", "H1002", "H1003", "H1004"), rooms(main).datas!!.map { it.hsId })
        assertTrue(Tool_SharePreference.getRoomData().contains("H1004"))
        assertTrue(Tool_SharePreference.getGateWayData().contains("00AABBCCDDEE02"))

        rooms(main).listener!!.callBack(main.window.decorView, rooms(main).datas!![1])
        val room = follow(main, RoomActivity::class.java)
        assertTrue(room.txt_title!!.text.contains("1101"))
    }

    @Test
    fun gatewayEventsReloadTheCachedGateways() {
        mainWithRooms()
        cloud.devices.removeIf { it.sn == "00AABBCCDDEE02" }
        EventBus.getDefault().post(ResultEvent(1002))
        until { !Tool_SharePreference.getGateWayData().contains("00AABBCCDDEE02") }
    }

    @Test
    fun addMenuOffersDeviceGatewayAndSafeGateway() {
        val main = mainWithRooms()
        val expected = listOf(ScanCodeActivity::class.java to null, TypeSelectActivity::class.java to "GateWay",
                TypeSelectActivity::class.java to "SafeGateWay")
        expected.forEachIndexed { index, (screen, configType) ->
            click(main, R.id.tv_add)
            pickInDialog(index)
            val next = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, next.component!!.className)
            assertEquals(configType, next.getStringExtra("configType"))
            assertEquals("", next.getStringExtra("hsId"))
        }
    }

    @Test
    fun searchNarrowsThroughTheFourSpinnersAndTheDoorPlate() {
        val main = mainWithRooms()
        click(main, R.id.iv_search)
        val search = follow(main, SearchRoomActivity::class.java)
        fun shown() = rooms(search).datas!!.map(HousesBean::getHsId)
        fun select(id: Int, value: String) {
            val spinner = search.findViewById<Spinner>(id)
            spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == value })
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("H1001"), shown())
        select(R.id.sp_seat, "5幢")
        assertEquals(listOf("H1002"), shown())
        select(R.id.sp_area, "滨江区")
        assertEquals(listOf("H1003"), shown())
        select(R.id.sp_city, "南京市")
        assertEquals("鼓楼区", search.findViewById<Spinner>(R.id.sp_area).selectedItem)
        assertEquals(listOf("H1004"), shown())

        type(search, R.id.edit_search, "80")
        click(search, R.id.btn_search)
        assertEquals(listOf("H1004"), shown())
        type(search, R.id.edit_search, "502")
        click(search, R.id.btn_search)
        assertEquals(emptyList<String>(), shown())
    }

    @Test
    fun searchOverAnAccountWithNoHousesShowsNone() {
        cloud.houses.clear()
        val main = mainWithRooms()
        click(main, R.id.iv_search)
        val search = follow(main, SearchRoomActivity::class.java)
        assertFalse(search.isFinishing)
        assertEquals(emptyList<HousesBean>(), rooms(search).datas)
    }

    @Test
    fun searchWithoutCachedRoomsCloses() {
        val search = launch(SearchRoomActivity::class.java)
        assertEquals("获取房间信息错误", ShadowToast.getTextOfLatestToast())
        assertTrue(search.isFinishing)
    }
}
