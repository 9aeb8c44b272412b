/*
 * Collects the settings for configuring a gateway or safe gateway and hands them to the next
 * configuration screen. onCreate reads the mode (type), the device kind (configType) and the room
 * id from the launching intent. It fills the host and port fields from Api_FangZhiZun, and
 * setDefault names the device and looks up the room label. In oneKey mode, starting launches the
 * matching one-key activity at once; in hotSpot mode a Wi-Fi picker opens first, and its callback
 * launches the hotspot activity. hsId must be non-empty to start, and after setDefault clears it
 * only onSelectRoom sets it again.
 */
package com.prirolia.om.fangzhizun.ui

import android.content.Intent
import android.net.wifi.ScanResult
import android.text.TextUtils

import com.google.gson.Gson
import com.prirolia.lib.interfaces.WiFiSelectListener
import com.prirolia.lib.ui.activity.BaseConfigInfoActivity
import com.prirolia.lib.ui.dialog.DialogWithSelectWiFi
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.lib.utils.Tool_Utlis
import com.prirolia.om.fangzhizun.Api_FangZhiZun
import com.prirolia.om.fangzhizun.bean.HousesBean
import com.prirolia.om.fangzhizun.bean.HousesListBean
import com.prirolia.om.fangzhizun.dialog.DialogWithSelectRoom
import com.prirolia.om.fangzhizun.interfaces.OnHousesListener

class ConfigInfoActivity : BaseConfigInfoActivity() {

    /**
     * Both are replaced from the intent in onCreate; together they pick the branch in
     * onStartConfig and selectWifi, and a value outside the listed strings leads to no action.
     */
    private var configType = "GateWay"
    private var type = "oneKey"
    private var hsId = ""
    /**
     * Start as the Api_FangZhiZun defaults and are overwritten with what the form holds each time
     * onStartConfig runs, even when the room check then stops it.
     */
    private var HOST = ""
    private var PORT = 0

    override fun onCreate() {
        type = intent.getStringExtra("type")
        configType = intent.getStringExtra("configType")
        hsId = intent.getStringExtra("hsId")
        HOST = Api_FangZhiZun.host
        PORT = Api_FangZhiZun.port
        setHost(HOST)
        setPort(PORT.toString())
        setDefault()
    }

    /**
     * Runs when the form is submitted: the host and port typed by the user replace the defaults,
     * but nothing is launched until a room has been chosen.
     */
    override fun onStartConfig(host: String, port: String, name: String) {
        HOST = host
        PORT = port.toInt()
        if (TextUtils.isEmpty(hsId)){
            Tool_Utlis.showToast("请选择房间")
            return
        }
        // oneKey launches the configuration screen directly; hotSpot first needs a target device
        // hotspot picked in selectWifi.
        when (type) {
            "oneKey" -> when (configType) {

                "GateWay" -> {
                    // Carries the Wi-Fi credentials, room id, server address and typed device
                    // name; finish() then closes this form.
                    startActivity(
                        Intent(
                            this@ConfigInfoActivity,
                            ConfigGateWayOneKeyActivity::class.java
                        )
                            .putExtra("ssid", ssid)
                            .putExtra("pwd", pwd)
                            .putExtra("networkId", networkId)
                            .putExtra("hsId", hsId)
                            .putExtra("host", HOST)
                            .putExtra("port", PORT)
                            .putExtra("name", name)
                    )
                    finish()
                }

                "SafeGateWay" -> {

                    // Same as the GateWay launch but also carries bssid, which the safe gateway
                    // one-key screen reads.
                    startActivity(
                        Intent(
                            this@ConfigInfoActivity,
                            ConfigSafeGateWayOneKeyActivity::class.java
                        )
                            .putExtra("ssid", ssid)
                            .putExtra("bssid", bssid)
                            .putExtra("pwd", pwd)
                            .putExtra("networkId", networkId)
                            .putExtra("hsId", hsId)
                            .putExtra("host", HOST)
                            .putExtra("port", PORT)
                            .putExtra("name", name)
                    )
                    finish()
                }
            }
            "hotSpot" -> {

                // Both device kinds use the same picker, and the kind is passed along so its
                // callback launches the right screen; the typed name is not forwarded in this
                // mode.
                when (configType) {
                    "GateWay" -> selectWifi(configType)

                    "SafeGateWay" -> {

                        selectWifi(configType)
                    }
                }
            }
        }
    }

    /**
     * Sets the default device name for the kind, then tries to turn the hsId from the intent into
     * a readable room label using the saved room list.
     */
    private fun setDefault() {
        when (configType) {
            "GateWay" -> setName("网关")
            "SafeGateWay" -> setName("安防网关")
        }

        // The saved list is HousesListBean JSON; with hsId "7" and a stored house whose community,
        // building and doorplate are "A", "3" and "101", the label becomes "A 3 101".
        val roomData = Tool_SharePreference.getRoomData()
        if (!TextUtils.isEmpty(roomData)) {
            val bean = Gson().fromJson(roomData, HousesListBean::class.java)
            for (h in bean.body) {
                if (h.hsId == hsId) {

                    setRoomName(h.hsAddCommunity + " " + h.hsAddBuilding + " " + h.hsAddDoorplateno)
                    return
                }
            }
        }
        // Reached when no room list is saved or no house matches; clearing hsId makes
        // onStartConfig refuse to start until onSelectRoom sets one.
        hsId=""
    }


    private fun selectWifi(configType: String) {
        DialogWithSelectWiFi(
            this, "选择配置热点",
            object : WiFiSelectListener {
                // goal_ssid and goal_mac identify the picked device hotspot; scanResult may be
                // null and is forwarded as it is.
                override fun onSelect(goal_ssid: String, goal_mac: String, scanResult: ScanResult?) {

                    when (configType) {
                        "GateWay" -> {
                            startActivity(
                                Intent(
                                    this@ConfigInfoActivity,
                                    ConfigGateWayHotSpotActivity::class.java
                                )
                                    .putExtra("ssid", ssid)
                                    .putExtra("pwd", pwd)
                                    .putExtra("networkId", networkId)
                                    .putExtra("goal_ssid", goal_ssid)
                                    .putExtra("goal_mac", goal_mac)
                                    .putExtra("scanResult", scanResult)
                                    .putExtra("host", HOST)
                                    .putExtra("port", PORT)
                                    .putExtra("hsId", hsId)
                            )
                            finish()
                        }

                        "SafeGateWay" -> {

                            startActivity(
                                Intent(
                                    this@ConfigInfoActivity,
                                    ConfigSafeGateWayHotSpotActivity::class.java
                                )
                                    .putExtra("ssid", ssid)
                                    .putExtra("pwd", pwd)
                                    .putExtra("networkId", networkId)
                                    .putExtra("goal_ssid", goal_ssid)
                                    .putExtra("goal_mac", goal_mac)
                                    .putExtra("scanResult", scanResult)
                                    .putExtra("host", HOST)
                                    .putExtra("port", PORT)
                                    .putExtra("hsId", hsId)
                            )
                            finish()
                        }

                    }
                }

            }).show()
    }

    /**
     * Picking a house replaces hsId and the label, which is what lets onStartConfig pass its room
     * check.
     */
    override fun onSelectRoom() {
        DialogWithSelectRoom(
            this@ConfigInfoActivity,
            object : OnHousesListener {
                override fun onHouse(housesBean: HousesBean) {
                    hsId = housesBean.hsId
                    setRoomName(
                        housesBean.hsAddCommunity + " " + housesBean.hsAddBuilding + " " + housesBean.hsAddDoorplateno,
                    )
                }
            }
        ).show()
    }

    override fun onNoWiFi() {
        Tool_Utlis.showToast( "当前不是WIFI状态")
        onBackPressed()
    }
}
