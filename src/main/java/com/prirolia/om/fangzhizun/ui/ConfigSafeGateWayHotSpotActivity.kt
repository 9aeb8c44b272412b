/*
 * Runs the hotspot configuration of a safe gateway and then registers the device with the server.
 * onCreate reads the target hotspot, the home Wi-Fi credentials, the server address and the room
 * id from the intent. init attaches this activity as the listener of one
 * ConfigGateWayHotspotModel, then starts the timer and the model. Each success callback from the
 * model triggers the next model step, and every failure callback ends in setError. When the model
 * reports the device mac, add sends it to Api_FangZhiZun, and the reply decides between finishing
 * and showing an error.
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

class ConfigSafeGateWayHotSpotActivity : BaseConfigActivity(),
    ConfigGateWayHotspotModel.ConfigHotSpotListener {
    private var goal_ssid = ""
    private var goal_mac = ""
    private var ssid = ""
    private var pwd = ""
    private var networkId = 0
    private var host = ""
    private var port = 0
    private var hsId = ""
    private var scanResult: ScanResult? = null

    private var model: ConfigGateWayHotspotModel? = null

    /**
     * Created on first use and then reused, so init, onRetry and onPause all act on the same
     * model, and the listener set in init stays attached.
     */
    private val mModel: ConfigGateWayHotspotModel//用于获取配置模块
        get() {
            if (model == null) {
                model = ConfigGateWayHotspotModel()
            }
            return model!!
        }

    override fun onCreate() {
        goal_ssid = intent.getStringExtra("goal_ssid")
        goal_mac = intent.getStringExtra("goal_mac")
        ssid = intent.getStringExtra("ssid")
        pwd = intent.getStringExtra("pwd")
        networkId = intent.getIntExtra("networkId", 0)
        host = intent.getStringExtra("host")
        port = intent.getIntExtra("port", 11226)
        hsId = intent.getStringExtra("hsId")
        scanResult =
            intent.getParcelableExtra<Parcelable>("scanResult") as ScanResult
        init()
    }

    /**
     * Restarts the timer and the model from scratch with the same target hotspot, keeping the
     * listener set in init.
     */
    override fun onRetry() {
        startTime()
        mModel.stopConfig()
        mModel.startConfig(goal_ssid, goal_mac, scanResult)
    }


    private fun init() {
        mModel.setConfigHotSpotListener(this@ConfigSafeGateWayHotSpotActivity, this)
        startTime()
        mModel.startConfig(goal_ssid, goal_mac, scanResult)


    }

    /**
     * Once connected to the device hotspot, sends it the home Wi-Fi credentials and the server
     * host and port.
     */
    override fun onConnectSuccess() {
        mModel.sendInfo(ssid, pwd, host, port)
    }

    /**
     * After the device accepts the settings, the model is asked to go back to the home network
     * given by ssid and networkId.
     */
    override fun onSendSuccess() {
        mModel.normal(goal_ssid, ssid, networkId)
    }

    /**
     * Names the device after its mac, so "0011aabbccdd" becomes "安防网关-CDD"; a mac shorter than 3
     * characters throws.
     */
    override fun onMac(mac: String) {
        add(mac, "安防网关-" + mac.toUpperCase().substring(mac.length - 3))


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

    private fun add(mac: String, name: String) {
        Api_FangZhiZun.addMac(
            Tool_SharePreference.getCO(), hsId, "00" + mac, "123",
            "45",
            name, Tool_SharePreference.getCO() + "/" + hsId, object : StringCallback() {

                override fun onResponse(response: String?, id: Int) {
                    Tool_Log4Trace.showError(response.toString())
                    try {
                        val result = Gson().fromJson(response, CodeBean::class.java)
                        // Code 0 notifies listeners through EventBus and closes the screen; 118
                        // means the gateway is already bound; any other code, or a reply that
                        // cannot be parsed, goes through onError.
                        when (result.code) {
                            0 -> {
                                Tool_Utlis.showToast("添加成功")
                                EventBus.getDefault()
                                    .post(ResultEvent(ParamType.Type_Add_mac))
                                finish()
                            }
                            118 -> {
                                Tool_Utlis.showToast("网关已经被绑定")
                                setError()
                            }
                            else -> onError(null, null, 0)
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

    /**
     * Stops the model whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        mModel.stopConfig()
    }
}
