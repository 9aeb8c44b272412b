/*
 * Robolectric tests of air-conditioner pairing, from a room's device list in house H1001 to the
 * stored code. Helpers open the pairing screen for a device, pick a brand on the brand screen and
 * hand the result back, and build the expected state frames. The tests send codes by stepping, by
 * the timed start run and by switch and temperature taps. They read what reached the test cloud
 * from cloud.controls and cloud.codeStorage, and read the screen's answers from its title, buttons
 * and toasts.
 */
package com.prirolia.om.fangzhizun

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import com.prirolia.lib.ui.activity.AirSelectBrandActivity
import com.prirolia.om.fangzhizun.bean.HousesBean
import com.prirolia.om.fangzhizun.ui.AirPairActivity
import com.prirolia.om.fangzhizun.ui.RoomActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.CloudServer
import java.time.Duration

/** Air-conditioner pairing, from the room's device list to the saved code. */
@RunWith(RobolectricTestRunner::class)
class AirPairTest : AppTestBase() {

    /**
     * Moves the main looper's clock forward, so posted delays such as the 500 ms send and the 3 s
     * start step fire.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The state frame of each control command the cloud received, in order.
     */
    private fun sent() = cloud.controls.map { it["state"] }

    private fun title(air: AirPairActivity) = air.txt_title!!.text.toString()

    /** Taps the row of the activity's list that shows [text]. */
    private fun tap(activity: Activity, text: String) {
        // Lays the list out by hand at 720 px wide with an unspecified height, so rows are created
        // even beyond one screenful, and retries until the adapter has a row showing the text.
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        var row: View? = null
        until {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0)
            list.layout(0, 0, 720, list.measuredHeight)
            row = (0 until list.childCount).map(list::getChildAt)
                    .firstOrNull { ArrayList<View>().apply { it.findViewsWithText(this, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
            row != null
        }
        // The click handler is on each row's R.id.layout view, not on the row itself.
        row!!.findViewById<View>(R.id.layout).performClick()
        // Idling lets the click's posted work, such as starting the next activity, run before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens house H1001, taps device [sn] and waits for the pairing screen to load its brands. */
    private fun pairing(sn: String): AirPairActivity {
        loggedIn()
        // RoomActivity reads the house from the "HousesBean" extra; only hsId is set.
        val room = launch(RoomActivity::class.java, Intent().putExtra("HousesBean", HousesBean().apply { hsId = "H1001" }))
        tap(room, sn)
        val air = follow(room, AirPairActivity::class.java)
        // The pairing screen loads the brand list behind a loading dialog, so the test waits for
        // the dialog to close.
        until { !ShadowDialog.getLatestDialog().isShowing }
        return air
    }

    /** Picks [brand] on the brand screen and hands its result back as Android would. */
    private fun chooseBrand(air: AirPairActivity, brand: String) {
        click(air, R.id.layout_brand)
        val brands = follow(air, AirSelectBrandActivity::class.java)
        tap(brands, brand)
        // Tapping a brand finishes the brand screen at once.
        assertTrue(brands.isFinishing)
        // Robolectric does not deliver activity results by itself, so the brand screen's result is
        // passed back by hand.
        shadowOf(air).receiveResult(brands.intent, shadowOf(brands).resultCode, shadowOf(brands).resultIntent)
        assertEquals(brand, air.findViewById<android.widget.TextView>(R.id.txt_brand_name).text.toString())
    }

    /** getState's type 5 frame (type 10 adds 11 zero bytes): code low byte first, temp - 16, mode, power 21 on / 20 off. */
    private fun frame5(code: Int, on: Boolean, temp: Int = 26, mode: String = "00") =
            "00%02x%02x01%02x00000100000000%s%s000000".format(code and 0xff, code shr 8, temp - 16, mode, if (on) "21" else "20")

    @Test
    fun pairAnAirCompanionStepToACodeTestItsSwitchAndSaveIt() {
        // The first brand on this device's list has four codes, starting at 300.
        val air = pairing("2A1234567890CD")
        chooseBrand(air, "格力")
        // Quick steps send only the code they settle on, 500 ms after the last one.
        click(air, R.id.btn_pair_down)
        click(air, R.id.btn_pair_down)
        click(air, R.id.btn_pair_up)
        // Down moves to the next code and up to the previous one: down, down, up ends back on the
        // first code, 1 of 4.
        assertEquals("进度:1/4  匹配码:300", title(air))
        advance(500)
        // Only after the 500 ms quiet time is one frame sent, for code 300.
        until { cloud.controls.size == 1 }
        click(air, R.id.btn_switch)
        until { cloud.controls.size == 2 }
        // Code 300 goes out as "2c01"; 26 degrees gives a1 off, a9 on; each switch test toggles, starting with off.
        assertEquals(listOf("0001692c0101a1040000000000000000000000002350010000",
                "0001692c0101a9040000000000000000000000002350010000"), sent())
        // Apart from the frame, each command carries the device sn, its gateway pid, isGroup false
        // and type "0".
        assertEquals(mapOf("sn" to "2A1234567890CD", "pid" to "00AABBCCDDEE01", "isGroup" to false, "type" to "0"),
                cloud.controls[1] - "state")

        click(air, R.id.btn_save)
        untilToast("保存成功")
        // The stored code is the number itself, as a string.
        assertEquals("300", cloud.codeStorage["2A1234567890CD"])
        // The loading dialog is gone once saving succeeds.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun startTestsEachCodeThreeSecondsApartThenStopsAndTemperatureTestsTheLastCode() {
        // Adds a type 5 device to the cloud's list for house H1001, so it appears in the room.
        cloud.devices.add(CloudServer.Dev().apply { co = "CO1001"; hsId = "H1001"; sn = "051234567890EF"; pid = "00AABBCCDDEE01"; type = 5 })
        val air = pairing("051234567890EF")
        chooseBrand(air, "格力")
        val button = air.findViewById<Button>(R.id.btn_start_stop)
        click(air, R.id.btn_start_stop)
        // While the run is going, the button reads stop; once the codes run out it reads start
        // again.
        assertEquals("停止", button.text)
        // The first brand here has five codes, and each one is sent 3 s after the previous, one
        // command per step.
        for (n in 1..5) {
            advance(3000)
            until { cloud.controls.size == n }
        }
        // One more 3 s step past the last code ends the run with no further send.
        advance(3000)
        assertEquals("开始", button.text)

        click(air, R.id.btn_temp_plus)
        until { cloud.controls.size == 6 }
        click(air, R.id.btn_temp_reduce)
        until { cloud.controls.size == 7 }
        // The five run frames alternate off and on, starting off, for codes 1 to 5. Each
        // temperature tap then sends the last code, code 5, powered on: plus gives 27 degrees and
        // mode "01", minus gives 26 and mode "02".
        assertEquals((1..5).map { frame5(it, on = it % 2 == 0) } + frame5(5, true, 27, "01") + frame5(5, true, 26, "02"), sent())
    }

    @Test
    fun testButtonsNeedABrandThenACodeAndANewBrandStartsAtItsFirstCode() {
        val air = pairing("0A1234567890AB")
        val buttons = listOf(R.id.btn_pair_up, R.id.btn_pair_down, R.id.btn_start_stop, R.id.btn_switch, R.id.btn_temp_plus, R.id.btn_temp_reduce)
        // Every test button only shows the choose-a-brand toast, one toast per tap, while no brand
        // is chosen.
        buttons.forEachIndexed { i, id ->
            click(air, id)
            assertEquals(i + 1, ShadowToast.shownToastCount())
            assertEquals("请选择空调品牌", ShadowToast.getTextOfLatestToast())
        }
        chooseBrand(air, "格力")
        // With a brand but no code tried, switch sends nothing; the control count below stays at
        // 1.
        click(air, R.id.btn_switch) // no code tried yet
        // From no code, three downs land on code 3 of the first brand.
        repeat(3) { click(air, R.id.btn_pair_down) }
        advance(500)
        until { cloud.controls.size == 1 }

        chooseBrand(air, "美的")
        click(air, R.id.btn_pair_down)
        // Choosing another brand resets to that brand's first code, 0x1234, shown in decimal as
        // 4660, 1 of 4.
        assertEquals("进度:1/4  匹配码:4660", title(air))
        advance(500)
        until { cloud.controls.size == 2 }
        // Type 10: code 0x1234 as "3412", 26 degrees as "0a", on as "21", then eleven zero bytes.
        assertEquals(listOf(frame5(3, false) + "00".repeat(11), "003412010a0000010000000000210000000000000000000000000000"), sent())
    }

    @Test
    fun aDeviceTheCloudNoLongerHasOrAnUnreadableAnswerFailsToPairAndToSave() {
        val air = pairing("2A1234567890CD")
        chooseBrand(air, "大金")
        fun failsToPairAndToSave() {
            ShadowToast.reset()
            click(air, R.id.btn_pair_down)
            advance(500)
            untilToast("配对失败")
            click(air, R.id.btn_save)
            untilToast("保存失败")
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
        // With the device gone from the cloud, both pairing and saving must fail with their
        // toasts.
        cloud.devices.removeIf { it.sn == "2A1234567890CD" }
        failsToPairAndToSave()
        // Nothing was recorded, so the failure happens before any frame or code is stored.
        assertTrue(cloud.controls.isEmpty() && cloud.codeStorage.isEmpty())

        // Unreadable answers, an HTML page for control and an empty body for storage, fail the
        // same way.
        cloudAnswers("ControlDevice", "<html>502 Bad Gateway</html>")
        cloudAnswers("AddCodeStorage", "")
        failsToPairAndToSave()
    }
}
