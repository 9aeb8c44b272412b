/*
 * Runs the whole app from its launcher activity the way a person would use it, against the test
 * cloud and GatewayServer, and saves each screen it reaches as a PNG. The path goes through login,
 * rooms and search, then adds three devices by manual code entry and pairs the air-conditioner
 * controller. It then sets up a gateway over the LAN, deletes a device and logs out. Native
 * graphics mode makes views really draw into bitmaps. The 360x640 dp xhdpi qualifiers give a
 * 720x1280 px window.
 */
package com.prirolia.om.fangzhizun

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.prirolia.lib.ui.activity.AirSelectBrandActivity
import com.prirolia.lib.ui.adapter.BrandAdapter
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.om.fangzhizun.adapter.DeviceAdapter
import com.prirolia.om.fangzhizun.adapter.RoomsAdapter
import com.prirolia.om.fangzhizun.ui.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.GatewayServer
import java.io.File
import java.time.Duration

/**
 * The app's start here (README): Robolectric hosts it as Android would — MyApplication, then the
 * launcher activity — against the cloud stand-in, and each screen it reaches is written as a PNG
 * under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart : AppTestBase() {

    @Test
    fun start() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Starts whatever activity the manifest marks as launcher, rather than naming the welcome
        // screen.
        val welcome = launch(Class.forName(launcher.component!!.className) as Class<Activity>, launcher)
        // 500 ms covers the welcome screen's wait before it moves to login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val login = follow(welcome, LoginActivity::class.java)
        screen(login, "login")

        // A walk through the jobs a person does, against the stand-in.
        type(login, R.id.edit_co, "CO1001")
        type(login, R.id.edit_username, "installer")
        type(login, R.id.edit_password, "123456")
        click(login, R.id.txt_login)
        until { shadowOf(login).peekNextStartedActivity() != null }
        val main = follow(login, MainActivity::class.java)
        // After login the main screen fetches gateway data and saves it; the room list shot waits
        // for that.
        until { Tool_SharePreference.getGateWayData().isNotEmpty() }
        screen(main, "rooms")
        click(main, R.id.iv_search)
        screen(follow(main, SearchRoomActivity::class.java), "search")

        val rooms = main.findViewById<RecyclerView>(R.id.recyclerView).adapter as RoomsAdapter
        // Calls the room adapter's click listener directly for the second room, without a view
        // lookup.
        rooms.listener!!.callBack(main.window.decorView, rooms.datas!![1])
        val room = follow(main, RoomActivity::class.java)
        // Each code leads manual entry to a different add screen; the part before the dash decides
        // which one.
        for ((code, screen) in listOf("0A9988776655AB-123" to AddDeviceActivity::class.java,
                "2C9988776655AB-456" to AddJaDeSafeActivity::class.java, "0E9988776655AB-789" to AddSingleDeviceActivity::class.java)) {
            click(room, R.id.btn)
            // Option 0 of the add dialog opens the code scanner.
            pickInDialog(0)
            val scan = follow(room, ScanCodeActivity::class.java)
            // From the scanner, R.id.txt switches to typing the code.
            click(scan, R.id.txt)
            val manual = follow(scan, ManualInputActivity::class.java)
            type(manual, R.id.edit_code, code)
            click(manual, R.id.txt_confirm)
            val add = follow(manual, screen)
            // The single-device screen has no placement to choose; the other two need a pick from
            // the center dialog.
            if (screen != AddSingleDeviceActivity::class.java) {
                click(add, R.id.layout_center)
                pickInDialog(0)
            }
            screen(add, "add-" + screen.simpleName)
            click(add, R.id.txt_add)
            // Each add screen closes itself once the add succeeds.
            until { add.isFinishing }
        }
        val devices = room.findViewById<RecyclerView>(R.id.recyclerView).adapter as DeviceAdapter
        until { devices.itemCount == 3 }
        screen(room, "room-added")
        // Pair the added air-conditioner controller: a brand, its first code, save.
        devices.listener!!.callBack(room.window.decorView, devices.datas.first { it.devSpare1.type == 10 })
        val air = follow(room, AirPairActivity::class.java)
        until { !ShadowDialog.getLatestDialog().isShowing }
        click(air, R.id.layout_brand)
        val brands = follow(air, AirSelectBrandActivity::class.java)
        screen(brands, "air-brands")
        val brandList = brands.findViewById<RecyclerView>(R.id.recyclerView).adapter as BrandAdapter
        // Chooses the second brand through the adapter listener, with no view passed.
        brandList.listener!!.onClikItem(null, 1, brandList.datas[1])
        shadowOf(air).receiveResult(brands.intent, shadowOf(brands).resultCode, shadowOf(brands).resultIntent)
        click(air, R.id.btn_pair_down)
        // 500 ms lets the delayed send for the first code go out before saving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        click(air, R.id.btn_save)
        untilToast("保存成功")
        screen(air, "air-pair")

        // Set up a new gateway over the LAN (one-key) against the gateway stand-in, on the phone's home Wi-Fi.
        listOf("smartconfig.target", "esptouch.target", "gateway.ap.host").forEach { System.setProperty(it, "127.0.0.1") }
        val gateway = GatewayServer.start("AABBCCDDEE10")
        // Location permission is granted up front, because Android ties reading the Wi-Fi SSID to
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        onWifi()
        click(room, R.id.btn)
        // Option 1 of the add dialog starts gateway setup.
        pickInDialog(1)
        val select = follow(room, TypeSelectActivity::class.java)
        select.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val guide = follow(select, GuideConfigGateWayActivity::class.java)
        click(guide, R.id.txt_next)
        val info = follow(guide, ConfigInfoActivity::class.java)
        // The config screen fills in the current Wi-Fi name itself; "Home" is the network the test
        // set up.
        until { info.findViewById<TextView>(R.id.txt_wifi_ssid).text.toString() == "Home" }
        type(info, R.id.edit_pwd, "home-pass-8")
        screen(info, "gateway-info")
        click(info, R.id.txt_config)
        val setup = follow(info, ConfigGateWayOneKeyActivity::class.java)
        screen(setup, "gateway-setup")
        // The one-key setup takes longer than other steps, so the wait is given a larger limit.
        until(30) { setup.isFinishing }
        gateway.stop()
        // The new gateway shows up as a fourth entry in the room.
        until { devices.itemCount == 4 }
        screen(room, "room-gateway")

        // A long press on the first entry asks to delete it; confirming removes it.
        devices.longListener!!.callBack(room.window.decorView, devices.datas[0])
        ShadowDialog.getLatestDialog().findViewById<View>(com.prirolia.lib.R.id.txt_confirm).performClick()
        until { devices.itemCount == 3 }
        screen(room, "room-deleted")

        click(main, R.id.iv_exit)
        ShadowDialog.getLatestDialog().findViewById<View>(com.prirolia.lib.R.id.txt_confirm).performClick()
        // Exit, once confirmed, returns to the login screen.
        screen(follow(main, LoginActivity::class.java), "logged-out")
    }

    fun screen(activity: Activity, name: String) {
        // Idling first lets pending layout and posted updates finish, so the shot shows the
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        // The bitmap is the decor view's laid-out size, 720x1280 under the test's qualifiers.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect here.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.absolutePath}")
    }
}
