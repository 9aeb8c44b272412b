/*
 * Lets the user try air-conditioner code libraries against one device and store the chosen
 * library. The base activity calls the onTestMath hooks with a library code, and each hook changes
 * the held power and temperature. Each hook then gets a state string from getState and sends it
 * through control, which wraps it with the device's sn and pid into a one-item JSON list. onSave
 * posts the code held in this.code to the code-storage API for the same sn. data is read from the
 * intent in onCreate, so every other hook depends on onCreate having run first.
 */
package com.prirolia.om.fangzhizun.ui

import android.text.TextUtils
import com.google.gson.Gson
import com.prirolia.lib.ui.activity.BaseAirPairActivity
import com.prirolia.lib.utils.Tool_Log4Trace
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.lib.utils.Tool_Utlis
import com.prirolia.om.fangzhizun.Api_FangZhiZun
import com.prirolia.om.fangzhizun.bean.BaseBean
import com.prirolia.om.fangzhizun.bean.CodeBean
import com.prirolia.om.fangzhizun.bean.DeviceBean
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call

class AirPairActivity :
    BaseAirPairActivity() {

    /**
     * Device passed under the "DeviceBean" extra; its devSpare1 supplies the type, sn and pid used
     * by every request, and each of those falls back when devSpare1 is null.
     */
    private lateinit var data: DeviceBean

    private var isOn = true //开关

    private var temp = 26 //温度

    /**
     * Only onTestMathSwitch writes this, so onSave stores the last code tried with the switch
     * test, or 0 if none was tried.
     */
    private var code = 0//码库

    override fun onCreate() {
        data = intent.getSerializableExtra("DeviceBean") as DeviceBean
    }

    override fun onType() = data.devSpare1?.type ?: 10 //获取空调类型

    override fun onTestMathSwitch(code: Int) {
        Tool_Log4Trace.showError("onTestMathSwitch  code : $code")
        this.code = code
        // A switch test starts each library from 26 degrees and flips power, so repeated presses
        // alternate off and on, starting with off because isOn begins true.
        temp = 26
        isOn = !isOn
        val state = getState(data.devSpare1?.type ?: 10, code, isOn, temp, 1)
        Tool_Log4Trace.showError("onTestMathSwitch  state : $state")
        control(state)
    }

    override fun onTestMathTempPlus(code: Int) {
        Tool_Log4Trace.showError("onTestMathTempPlus  code : $code")
        // Temperature stays in 16..30: at 30 a press gives 31, which is clamped back to 30, and
        // the reduce hook clamps 15 to 16 the same way; both hooks force power on.
        temp++
        if (temp > 30)
            temp = 30
        isOn = true
        val state = getState(data.devSpare1?.type ?: 10, code, isOn, temp, 4)
        Tool_Log4Trace.showError("onTestMathSwitch  state : $state")
        control(state)
    }

    override fun onTestMathTempReduce(code: Int) {
        Tool_Log4Trace.showError("onTestMathTempReduce  code : $code")
        temp--
        if (temp < 16)
            temp = 16
        isOn = true
        val state = getState(data.devSpare1?.type ?: 10, code, isOn, temp, 5)
        Tool_Log4Trace.showError("onTestMathSwitch  state : $state")
        control(state)
    }

    override fun onSave() {
        Tool_Log4Trace.showError("onSave  code : $code")
        val sn = data.devSpare1?.sn ?: ""
        // With an empty sn nothing is sent and no loading dialog appears.
        if (!TextUtils.isEmpty(sn)) {
            Tool_Utlis.runOnUIThread {
                Tool_Utlis.showLoading(this, "保存中")
            }
            Api_FangZhiZun.addCodeStorage(Tool_SharePreference.getCO(), sn, code, object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    Tool_Log4Trace.showError(response)
                    val codeBean = runCatching { Gson().fromJson(response, CodeBean::class.java) }.getOrNull()
                    // A non-zero code or an unreadable body goes through onError, which shows the
                    // failure toast and also hides the loading dialog.
                    if (codeBean?.code != 0) {
                        onError(null, null, 0)
                    } else {
                        Tool_Utlis.showToast("保存成功")
                        Tool_Utlis.runOnUIThread {
                            Tool_Utlis.hideLoading(this@AirPairActivity)
                        }
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    Tool_Utlis.showToast("保存失败")
                    Tool_Utlis.runOnUIThread {
                        Tool_Utlis.hideLoading(this@AirPairActivity)
                    }
                }
            })
        }
    }

    /**
     * 设备配对
     */
    private fun control(state: String) {
        // The sn and pid are null when devSpare1 is missing, and they are passed on as they are.
        val baseBean = BaseBean(
                data.devSpare1?.sn,
                state,
                data.devSpare1?.pid, false, "0", null)
        Tool_Log4Trace.showError("control  BaseBean " + baseBean.toString())
        val baseBeanList = java.util.ArrayList<BaseBean>()
        baseBeanList.add(baseBean)
        val json = Gson().toJson(baseBeanList)
        Tool_Log4Trace.showError("control  json :" + json)
        Api_FangZhiZun.control(json, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                Tool_Log4Trace.showError(response)
                val codeBean = runCatching { Gson().fromJson(response, CodeBean::class.java) }.getOrNull()
                // A non-zero result or an unreadable body is reported as a pairing failure, the
                // same as a network error.
                if (codeBean?.code != 0) {
                    onError(null, null, 0)
                } else {
                    Tool_Log4Trace.showError("控制成功")
                }
            }

            // Only failures reach the user; success is just logged.
            override fun onError(call: Call?, e: Exception?, id: Int) {
                Tool_Utlis.showToast("配对失败")
            }
        })
    }

}
