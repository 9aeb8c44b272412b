/*
 * Configures a gateway through its own hotspot and then registers it with the server. startConfig
 * runs with the target ssid, mac and scan result taken from the intent. onConnectSuccess sends the
 * Wi-Fi ssid, password, host and port to the device, and onSendSuccess then calls normal with the
 * target ssid, the Wi-Fi ssid and networkId. onMac registers the reported mac through add, and
 * every failure callback, like a rejected registration, ends in setError. One model instance is
 * shared by all these steps and is stopped in onPause.
 */
package com.prirolia.om.fangzhizun.ui

import android.net.wifi.ScanResult
import android.os.Parcelable
import com.google.gson.Gson
import com.prirolia.lib.event.ResultEvent
import com.prirolia.lib.ui.activity.BaseConfigActivity
import com.prirolia.lib.ui.activity.model.ConfigGateWayHotspotModel
import com.prirolia.lib.utils.ParamType
import com.prirolia.lib.utils.Tool_Log4Trace
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.lib.utils.Tool_Utlis
import com.prirolia.om.fangzhizun.Api_FangZhiZun
import com.prirolia.om.fangzhizun.bean.CodeBean
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.greenrobot.eventbus.EventBus

/**
 * 网关配置-热点
 */
class ConfigGateWayHotSpotActivity : BaseConfigActivity(), ConfigGateWayHotspotModel.ConfigHotSpotListener {

    private var model: ConfigGateWayHotspotModel? = null
    private var goal_ssid = ""
    private var goal_mac = ""
    private var ssid = ""
    private var pwd = ""
    private var networkId = 0
    private lateinit var scanResult: ScanResult
    private var host = ""
    private var port = 0
    private var hsId = ""

    /**
     * Creates the model on the first call and returns the same instance after that, so the
     * listener set in init and the later start and stop calls all reach one model.
     */
    private fun getModel(): ConfigGateWayHotspotModel? {
        if (model == null) {
            model = ConfigGateWayHotspotModel()
        }
        return model
    }

    override fun onCreate() {
        goal_ssid = intent.getStringExtra("goal_ssid")
        goal_mac = intent.getStringExtra("goal_mac")
        ssid = intent.getStringExtra("ssid")
        pwd = intent.getStringExtra("pwd")
        networkId = intent.getIntExtra("networkId", 0)
        host = intent.getStringExtra("host")
        // 11226 is used only when the intent carries no port.
        port = intent.getIntExtra("port", 11226)
        hsId = intent.getStringExtra("hsId")
        scanResult = intent.getParcelableExtra<Parcelable>("scanResult") as ScanResult
        init()
    }

    override fun onRetry() {
        startTime()
        // The running attempt is stopped before a new one starts with the same arguments, and the
        // timer restarts with it.
        getModel()?.stopConfig()
        getModel()?.startConfig(goal_ssid, goal_mac, scanResult)
    }

    private fun init() {
        getModel()?.setConfigHotSpotListener(this, this)
        startTime()
        getModel()?.startConfig(goal_ssid, goal_mac, scanResult)
    }

    override fun onConnectSuccess() {
        getModel()?.sendInfo(ssid, pwd, host, port)
    }

    override fun onSendSuccess() {
        getModel()?.normal(goal_ssid, ssid, networkId)
    }

    override fun onMac(mac: String) {
        // The mac needs at least three characters: "a1b2c3d4e5f6" gives the name "网关-5F6".
        add(mac, "网关-${mac.toUpperCase().substring(mac.length - 3)}")
    }

    override fun onSearchFail() {
        setError()
    }

    override fun onConnectFail() {
        setError()
    }

    override fun onSendFail() {
        setError()
    }

    override fun onNormalFail() {
        setError()
    }

    override fun onFail() {
        setError()
    }


    /**
     * 添加网关
     */
    private fun add(mac: String, name: String) {
        // Registers under the value from getCO and hsId; the mac goes out with "00" in front, and
        // the last argument joins the two as "co/hsId".
        Api_FangZhiZun.addMac(
                Tool_SharePreference.getCO(),
                hsId,
                "00$mac",
                "123",
                "9",
                name,
                "${Tool_SharePreference.getCO()}/$hsId",
                object : StringCallback() {
                    override fun onResponse(response: String?, id: Int) {
                        Tool_Log4Trace.showError(response.toString())
                        try {
                            // A null body makes codeBean null, so reading its code throws, and the
                            // catch turns that into onError, the same as bad JSON.
                            val codeBean = Gson().fromJson(response, CodeBean::class.java)
                            // 0 posts a Type_Add_mac ResultEvent on EventBus and closes the
                            // screen; 118 means the gateway is already bound; any other code
                            // counts as a failure.
                            when (codeBean.code) {
                                118 -> {
                                    Tool_Utlis.showToast("网关已经被绑定")
                                    setError()
                                }
                                0 -> {
                                    Tool_Utlis.showToast("添加成功")
                                    EventBus.getDefault().post(ResultEvent(ParamType.Type_Add_mac))
                                    finish()
                                }
                                else -> {
                                    onError(null, null, 0)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            onError(null, null, 0)
                        }
                    }

                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        Tool_Utlis.showToast("添加失败")
                        setError()
                    }
                })
    }

    override fun onPause() {
        super.onPause()
        getModel()?.stopConfig()
    }
}
