package com.prirolia.om.fangzhizun

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import com.prirolia.lib.utils.Tool_SharePreference
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.ShadowToast
import standin.CloudServer
import java.time.Duration

/**
 * Starts the cloud stand-in on loopback for each test (always on the same port, since the app reads
 * its address once) and drives screens the way a person would.
 */
abstract class AppTestBase {
    companion object {
        const val HOME_BSSID = "11:22:33:44:55:66"

        fun wifiInfo(ssid: String, bssid: String, id: Int): WifiInfo = ShadowWifiInfo.newInstance().also {
            shadowOf(it).setSSID(ssid)
            shadowOf(it).setBSSID(bssid)
            shadowOf(it).setNetworkId(id)
        }
    }


    lateinit var cloud: CloudServer
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun startCloud() {
        cloud = CloudServer.start(Integer.getInteger("test.cloud.port", 0), CloudServer.DEFAULT_SEED)
        System.setProperty("test.cloud.port", cloud.port().toString())
        System.setProperty("api.address", cloud.address())
    }

    @After
    fun stopCloud() {
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        EventBus.clearCaches()
        cloud.stop()
    }

    /** Has the cloud answer [endpoint] with [body] instead of its JSON, as a broken server would. */
    fun cloudAnswers(endpoint: String, body: String) = cloud.http.createContext(CloudServer.PREFIX + endpoint) { ex ->
        val bytes = body.toByteArray()
        ex.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent()): T {
        val controller = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup()
        controllers.add(controller)
        return controller.get()
    }

    /** Starts the activity that [from] started last, as Android would. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started from $from")
        assertEquals(cls.name, next.component!!.className)
        return launch(cls, next)
    }

    val app get() = RuntimeEnvironment.getApplication()
    val wifi get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /** The phone on a saved Wi-Fi network (Wi-Fi is the host's, set through its shadows). */
    fun onWifi(ssid: String = "Home") {
        val id = wifi.addNetwork(WifiConfiguration().apply { SSID = "\"$ssid\"" })
        shadowOf(wifi).setConnectionInfo(wifiInfo(ssid, HOME_BSSID, id))
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    fun loggedIn() {
        Tool_SharePreference.setCO("CO1001")
        Tool_SharePreference.setUserName("installer")
        Tool_SharePreference.setPassWord("123456")
    }

    /**
     * Runs the main looper, its clock moving on with the real one, until [done] holds; the app's
     * requests answer on the main thread.
     */
    fun until(seconds: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
        fail("condition not reached")
    }

    fun untilToast(text: String) = until { ShadowToast.getTextOfLatestToast() == text }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** Taps row [index] of the list in the dialog shown last. */
    fun pickInDialog(index: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, list.measuredHeight)
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
