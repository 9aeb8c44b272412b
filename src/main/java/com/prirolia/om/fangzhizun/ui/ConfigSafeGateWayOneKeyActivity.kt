/*
 * Runs one-key configuration of a safe gateway and then registers the device with the server.
 * onCreate takes the Wi-Fi credentials including bssid, the server address, the room id and the
 * typed device name from the intent. init registers this activity with one
 * ConfigSafeGateWayOnekeyModel and starts both the timer and the model. When the model reports a
 * mac, the device is added through Api_FangZhiZun, and every failure path stops the timer and
 * calls setError.
 */
package com.prirolia.om.fangzhizun.ui

import com.google.gson.Gson
import com.prirolia.lib.event.ResultEvent
import com.prirolia.lib.ui.activity.BaseConfigActivity
import com.prirolia.lib.ui.activity.model.ConfigSafeGateWayOnekeyModel
import com.prirolia.lib.utils.ParamType
import com.prirolia.lib.utils.Tool_Log4Trace
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.lib.utils.Tool_Utlis
import com.prirolia.om.fangzhizun.Api_FangZhiZun
import com.prirolia.om.fangzhizun.bean.CodeBean
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

import org.greenrobot.eventbus.EventBus

class ConfigSafeGateWayOneKeyActivity : BaseConfigActivity(),
    ConfigSafeGateWayOnekeyModel.ConfigListener {
    private var ssid = ""
    private var bssid = ""

    private var pwd = ""
    private var networkId = 0
    /**
     * Defaults that onCreate overwrites; port keeps 11226 only when the intent has no port extra.
     */
    private var host = "203.0.113.10"
    private var port = 11226
    private var hsId = ""
    private var name = ""
    override fun onCreate() {
        ssid = intent.getStringExtra("ssid")
        bssid = intent.getStringExtra("bssid")

        pwd = intent.getStringExtra("pwd")
        networkId = intent.getIntExtra("networkId", 0)
        host = intent.getStringExtra("host")
        port = intent.getIntExtra("port", 11226)
        hsId = intent.getStringExtra("hsId")
        name = intent.getStringExtra("name")
        init()
    }

    /**
     * Unlike the hotspot screen, a retry also clears the model after stopping it, then starts
     * again with the same parameters.
     */
    override fun onRetry() {
        startTime()
        mModel.stopConfig()
        mModel.clear()
        mModel.startConfig(this@ConfigSafeGateWayOneKeyActivity, ssid, bssid, pwd, networkId, host, port)
    }

    private var model: ConfigSafeGateWayOnekeyModel? = null

    /**
     * Built on first access and reused, so the listener set in init stays attached across retries
     * and onStop.
     */
    private val mModel: ConfigSafeGateWayOnekeyModel//用于获取配置模块
        get() {
            if (model == null) {
                model = ConfigSafeGateWayOnekeyModel()
            }
            return model!!
        }

        private fun init() {
        mModel.setConfigGateWayOnekeyListener(this@ConfigSafeGateWayOneKeyActivity)
        startTime()
        mModel.startConfig(this@ConfigSafeGateWayOneKeyActivity, ssid, bssid, pwd, networkId, host, port)
    }


    override fun onMac(mac: String) {
        // The name typed on the previous screen (by default "安防网关") with the mac's last three
        // characters: mac "a1b2c3d4e5f6" gives "安防网关-5F6". A mac shorter than 3 characters throws.
        val name = "${this.name}-" + mac.toUpperCase().substring(mac.length - 3)

        // Registers the mac under the value from getCO() and the room hsId; the path argument
        // joins them, so "co1" and "7" give "co1/7".
        Api_FangZhiZun.addMac(
            Tool_SharePreference.getCO(), hsId, "00" + mac, "123",
            "45",
            name, Tool_SharePreference.getCO() + "/" + hsId, object : StringCallback() {

                override fun onResponse(response: String, id: Int) {
                    Tool_Log4Trace.showError(response)
                    try {
                        val result = Gson().fromJson(response, CodeBean::class.java)
                        // Code 0 notifies listeners through EventBus and closes the screen; 118
                        // means already bound and reuses onTimeOut to stop the timer and show the
                        // error; other codes and parse failures go to onError.
                        when (result.code) {
                            0 -> {
                                Tool_Utlis.showToast("添加成功")
                                EventBus.getDefault()
                                    .post(ResultEvent(ParamType.Type_Add_mac))
                                finish()
                            }
                            118 -> {
                                Tool_Utlis.showToast("安防网关已经被绑定")
                                onTimeOut()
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

                // Network errors and rejected replies both end in onFail, which also stops the
                // timer.
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    Tool_Utlis.showToast("添加失败")
                    onFail()
                }
            })
    }

    override fun onFail() {
        stopTime()
        setError()
    }

    override fun onTimeOut() {
        stopTime()
        setError()
    }

    /**
     * Stopping and clearing the model here ends configuration whenever the screen is no longer
     * visible.
     */
    override fun onStop() {
        super.onStop()
        mModel.stopConfig()
        mModel.clear()
    }
}
