/*
 * Configures a gateway by one-key setup, using the Wi-Fi ssid, password, networkId, host and port
 * from the intent, and then registers the mac that the model reports. init registers this activity
 * as the listener, starts the timer and starts the model. onRetry stops, clears and restarts the
 * model with the same arguments. Registration failures, a server code of 118 and a timeout all end
 * in onTimeOut, which stops the timer before calling setError. The model is stopped and cleared in
 * onStop.
 */
package com.prirolia.om.fangzhizun.ui

import com.google.gson.Gson
import com.prirolia.lib.event.ResultEvent
import com.prirolia.lib.ui.activity.BaseConfigActivity
import com.prirolia.lib.ui.activity.model.ConfigGateWayOnekeyModel
import com.prirolia.lib.utils.ParamType
import com.prirolia.lib.utils.Tool_Log4Trace
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.lib.utils.Tool_Utlis
import com.prirolia.om.fangzhizun.Api_FangZhiZun
import com.prirolia.om.fangzhizun.bean.CodeBean
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.greenrobot.eventbus.EventBus

class ConfigGateWayOneKeyActivity : BaseConfigActivity(),
    ConfigGateWayOnekeyModel.ConfigGateWayOnekeyListener {

    private var model: ConfigGateWayOnekeyModel? = null
    private var ssid = ""
    private var pwd = ""
    private var networkId = 0
    private var host = ""
    private var port = 0
    private var hsId = ""
    private var name = ""

    /**
     * Lazily creates one model, which init, onRetry and onStop then share.
     */
    private fun getModel(): ConfigGateWayOnekeyModel? {
        if (model == null)
            model = ConfigGateWayOnekeyModel()
        return model
    }

    override fun onCreate() {
        ssid = intent.getStringExtra("ssid")
        pwd = intent.getStringExtra("pwd")
        networkId = intent.getIntExtra("networkId", 0)
        host = intent.getStringExtra("host")
        // 11226 applies only when the intent has no port.
        port = intent.getIntExtra("port", 11226)
        hsId = intent.getStringExtra("hsId")
        name = intent.getStringExtra("name")
        init()
    }

    override fun onRetry() {
        startTime()
        // Retry does the same stop and clear as onStop before starting again with the same
        // arguments, and it restarts the timer.
        getModel()?.stopConfig()
        getModel()?.clear()
        getModel()?.startConfig(ssid, pwd, networkId, host, port)
    }

    private fun init() {
        getModel()?.setConfigGateWayOnekeyListener(this, this)
        startTime()
        getModel()?.startConfig(ssid, pwd, networkId, host, port)
    }

    override fun onMac(mac: String) {
        // The name is the one typed on the previous screen (by default "网关") with the uppercased
        // last three characters of the mac, which must have at least three characters.
        add(mac, "$name-${mac.toUpperCase().substring(mac.length - 3)}")
    }

    override fun onTimeOut() {
        // add's failure paths also reach this method, so stopping the timer here covers both a
        // real timeout and a failed registration.
        stopTime()
        setError()
    }

    override fun onStop() {
        super.onStop()
        getModel()?.stopConfig()
        getModel()?.clear()
    }

    /**
     * 添加网关
     */
    private fun add(mac: String, name: String) {
        // Same request as the hotspot flow: "00" before the mac, the getCO value and hsId, and
        // "co/hsId" as the last argument.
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
                        // A null body gives a null codeBean, so reading code throws, and the catch
                        // reports it through onError the same as bad JSON.
                        val codeBean = Gson().fromJson(response, CodeBean::class.java)
                        when (codeBean.code) {
                            118 -> {
                                Tool_Utlis.showToast("网关已经被绑定")
                                onTimeOut()
                            }
                            // Success posts a Type_Add_mac ResultEvent so listeners on EventBus
                            // can react, then closes this screen.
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
                    onTimeOut()
                }
            })
    }
}
