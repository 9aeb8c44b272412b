/*
 * Shows the devices bound to one house, loaded from a server list call, and lets the user add or
 * unbind devices. onCreate reads the HousesBean extra, builds the list UI, registers for EventBus
 * results and starts the first getDevices load. The same load runs again on pull-to-refresh, on
 * add-device result events and after each successful unbind. A long press stores the chosen device
 * in deviceBean and asks for confirmation. delDevice then routes to delMac or delSn, and both
 * paths show a loading dialog that their callbacks hide.
 */
package com.prirolia.om.fangzhizun.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View

import com.google.gson.Gson
import com.prirolia.lib.event.ResultEvent
import com.prirolia.lib.interfaces.SimpleOnCallBackListener
import com.prirolia.lib.ui.BaseActivity
import com.prirolia.lib.ui.dialog.DialogWithSelectOperation
import com.prirolia.lib.ui.dialog.DialogWithTip
import com.prirolia.lib.utils.ParamType
import com.prirolia.lib.utils.Tool_Log4Trace
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.lib.utils.Tool_Utlis
import com.prirolia.om.fangzhizun.Api_FangZhiZun
import com.prirolia.om.fangzhizun.R
import com.prirolia.om.fangzhizun.adapter.DeviceAdapter
import com.prirolia.om.fangzhizun.bean.CodeBean
import com.prirolia.om.fangzhizun.bean.DeviceBean
import com.prirolia.om.fangzhizun.bean.DeviceListBean
import com.prirolia.om.fangzhizun.bean.HousesBean
import com.zhy.http.okhttp.callback.StringCallback

import kotlinx.android.synthetic.main.activity_room.*

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RoomActivity:BaseActivity() {
    /**
     * Holds a copy of the last successful list body; cleared when the server reports code -1.
     */
    private var deviceList = ArrayList<DeviceBean>()
    /**
     * Subset of deviceList whose sn starts with "00" or whose type is 9, 14 or 45, the same rule
     * delDevice uses to choose the mac unbind.
     */
    private var centerList = ArrayList<DeviceBean>()
    private var place = ""
    private var adapter:DeviceAdapter?=null
    private lateinit var housesBean: HousesBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room)

        // The launching Intent must carry a HousesBean under this key; without it the cast throws
        // and the screen fails to open.
        housesBean = intent.getSerializableExtra("HousesBean") as HousesBean
        // Combines the stored CO value and the house id with a slash, e.g. CO "A1" and hsId 7 give
        // "A1/7".
        place = "${Tool_SharePreference.getCO()}/${housesBean.hsId}"

        initView()
        // Registered after initView so that a result event arriving at once can already reach the
        // adapter and views; onDestroy unregisters it.
        EventBus.getDefault().register(this)

        // Turns the spinner on by hand because a programmatic load does not fire the refresh
        // listener; the getDevices callbacks switch it off.
        swipeRefreshLayout.isRefreshing = true
        getDevices()
    }

    private fun initView() {
        initTitle("${housesBean.hsAddCommunity} ${housesBean.hsAddBuilding} ${housesBean.hsAddDoorplateno}")
        initImg(R.drawable.selector_ic_add)

        swipeRefreshLayout.setOnRefreshListener {
            getDevices()
        }

        adapter = DeviceAdapter()
        adapter?.listener = (object : DeviceAdapter.OnItemListener{
            override fun callBack(view: View, data: DeviceBean) {
                // Only types 5, 10 and 42 open the pairing screen on a tap; taps on any other type
                // do nothing.
                when (data.devSpare1.type) {
                    5, 10, 42->startActivity(Intent(this@RoomActivity,AirPairActivity::class.java)
                            .putExtra("DeviceBean",data))
                }
            }
        })
        adapter?.longListener = (object:DeviceAdapter.OnItemLongListener{
            override fun callBack(view: View, data: DeviceBean) {
                // Stores the pressed device before the dialog opens, because delDevice reads this
                // field rather than taking a parameter.
                deviceBean = data
                var tip = DialogWithTip(this@RoomActivity)
                tip.show()
                tip.setMessage(Tool_Utlis.context.resources.getString(R.string.o_tip_is_delete_this_device))
                tip.setTypeTwo(Tool_Utlis.context.resources.getString(R.string.o_cancel), Tool_Utlis.context.resources.getString(R.string.o_confirm), object : SimpleOnCallBackListener() {
                    override fun callBack(flag: Int) {
                        // Only flag 1, from the confirm button, starts the unbind; any other flag
                        // leaves the device bound.
                        if (flag == 1) {
                            delDevice()
                        }
                    }
                })
            }

        })
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter=adapter
    }

    /**
     * Runs on the main thread, so getDevices can touch the views directly; both add results
     * trigger a reload, and any other event type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initListener(event: ResultEvent) {
        when(event.type){
            ParamType.Type_Add_sn->getDevices()
            ParamType.Type_Add_mac->getDevices()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(view: View, id: Int) {
        when(id){
            R.id.btn->{
                // The callback flag is the position in this option list: 0 opens the scanner, 1
                // the gateway type picker and 2 the security-gateway type picker, each with the
                // house id as a string.
                var operation = DialogWithSelectOperation(this, "选择操作", mutableListOf("添加设备","添加网关","添加安防网关"),object:SimpleOnCallBackListener(){
                    override fun callBack(flag: Int) {
                        super.callBack(flag)
                        when(flag){
                            0->startActivity(Intent(this@RoomActivity,ScanCodeActivity::class.java)
                                    .putExtra("OPType","none")
                                    .putExtra("hsId",housesBean.hsId.toString())
                            )
                            1->startActivity(Intent(this@RoomActivity,TypeSelectActivity::class.java)
                                    .putExtra("configType","GateWay")
                                    .putExtra("hsId",housesBean.hsId.toString())
                            )
                            2->startActivity(Intent(this@RoomActivity,TypeSelectActivity::class.java)
                                    .putExtra("configType","SafeGateWay")
                                    .putExtra("hsId",housesBean.hsId.toString())
                            )
                        }
                    }
                })
                operation.show()
                operation.setCancelable(true)

            }
        }
    }

    fun getDevices() {
        Api_FangZhiZun.devicesOfHouse(Tool_SharePreference.getCO(), housesBean.hsId,object:StringCallback() {

            override fun onResponse(response: String?, id: Int) {
                // Stops the spinner first so that it ends on every path, including parse failures
                // that fall through to onError.
                swipeRefreshLayout.isRefreshing = false
                Tool_Log4Trace.showError(response.toString())
                try {
                    val devices = Gson().fromJson(response, DeviceListBean::class.java)
                    // This endpoint uses 1 for success and -1 for a house with no devices; any
                    // other code is handled like a network failure.
                    when (devices.code) {
                        1 -> {
                            deviceList.clear()
                            deviceList.addAll(devices.body)
                            centerList.clear()
                            deviceList.forEach {
                                // For example, sn "00F3..." goes into centerList by prefix, and sn
                                // "7B..." with type 14 goes in by type. An sn shorter than two
                                // characters throws here, and the catch turns that into the
                                // failure toast.
                                if(it.devSpare1.sn.substring(0,2)=="00"){
                                    centerList.add(it)
                                } else {
                                    when(it.devSpare1.type){
                                        9,14, 45 ->centerList.add(it)
                                    }
                                }
                            }
                            // The adapter receives the parsed body list itself, not deviceList, so
                            // later clears of deviceList do not empty the adapter.
                            adapter?.datas = (devices.body)
                        }
                        -1 -> {
                            centerList.clear()
                            deviceList.clear()
                            // Gives the adapter a fresh empty list so that the rows of the
                            // previous house state disappear.
                            adapter?.datas = (ArrayList())
                        }
                        else->onError(null,null,0)
                    }
                } catch (e:Exception){
                    e.printStackTrace()
                    // Reuses the failure handler so that malformed JSON shows the same toast and
                    // stops the spinner.
                    onError(null,null,0)
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                Tool_Utlis.showToast("获取失败")
                swipeRefreshLayout.isRefreshing = false
            }
        })
    }
    /**
     * Set only by the long-press listener; calling delDevice before any long press throws because
     * the field is still uninitialized.
     */
    lateinit var deviceBean: DeviceBean

    fun delDevice() {
        // sn以00开头或网关类设备解绑mac,其余解绑sn
        if (TextUtils.isEmpty(deviceBean.devSpare1.type.toString()) || TextUtils.isEmpty(deviceBean.devSpare1.sn)) {
            Tool_Utlis.showToast("数据异常,无法删除")
            return
        }
        // The loading dialog opens before the branch; the response and error callbacks in delSn
        // and delMac are what hide it.
        Tool_Utlis.runOnUIThread(Runnable {
            Tool_Utlis.showLoading(this, "删除中")
        })

        var type: Int = deviceBean.devSpare1.type
        // Examples: sn "0012AB" of any type goes to delMac; sn "5A01" with type 45 goes to delMac;
        // sn "5A01" with type 5 goes to delSn.
        var sn = deviceBean.devSpare1.sn.substring(0, 2)
        if (sn == "00") {
            delMac()
        } else {
            when (type) {
                9,14,45 -> delMac()
                else -> delSn()
            }
        }
    }

    /**
     * 解绑sn
     */
    private fun delSn() {
        if (TextUtils.isEmpty(deviceBean.devSpare1.pid.toString())) {
            Tool_Utlis.showToast("数据异常,无法删除")
            return
        }
        // Sends the house id, sn and pid; the JSON result is read as a CodeBean.
        Api_FangZhiZun.unSn(Tool_SharePreference.getCO(), housesBean.hsId, deviceBean.devSpare1.sn, deviceBean.devSpare1.pid,object:StringCallback() {
            override fun onResponse(response: String, id: Int) {
                Tool_Log4Trace.showError(response)
                try {
                    val code = Gson().fromJson(response, CodeBean::class.java).code
                    // Unlike the device list endpoint, code 0 means success here.
                    when (code) {
                        0 -> {
                            Tool_Utlis.showToast("删除成功")
                            // Turns the spinner on before reloading, because getDevices only
                            // switches it off in its callbacks.
                            swipeRefreshLayout.isRefreshing = true
                            getDevices()
                            Tool_Utlis.runOnUIThread(Runnable {
                                Tool_Utlis.hideLoading(this@RoomActivity)
                            })
                        }
                        // Code 117 gets its own message and stops the spinner instead of going
                        // through onError.
                        117 -> {
                            Tool_Utlis.showToast("权限不足,删除失败")
                            swipeRefreshLayout.isRefreshing = false
                            Tool_Utlis.runOnUIThread(Runnable {
                                Tool_Utlis.hideLoading(this@RoomActivity)
                            })
                        }
                        else->{
                            // Unknown codes and parse errors share the generic failure toast and
                            // close the loading dialog.
                            onError(null,null,0)
                        }
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    onError(null,null,0)
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                Tool_Utlis.showToast("删除失败")
                Tool_Utlis.runOnUIThread(Runnable {
                    Tool_Utlis.hideLoading(this@RoomActivity)
                })
            }
        })
    }

    /**
     * 解绑Mac
     */
    private fun delMac() {
        // Unbinds by sn alone, with no pid, for devices that delDevice routes here.
        Api_FangZhiZun.unMac(Tool_SharePreference.getCO(), housesBean.hsId, deviceBean.devSpare1.sn,object:StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                Tool_Log4Trace.showError(response)
                try {
                    when (Gson().fromJson(response, CodeBean::class.java).code) {
                        0 -> {
                            Tool_Utlis.showToast("删除成功")
                            swipeRefreshLayout.isRefreshing = true
                            // Broadcasts the mac removal to all subscribers; this activity's own
                            // subscriber reacts only to add events, so the reload here comes from
                            // the following getDevices call.
                            EventBus.getDefault().post(ResultEvent(ParamType.Type_Del_mac))
                            getDevices()
                            Tool_Utlis.runOnUIThread(Runnable {
                                Tool_Utlis.hideLoading(this@RoomActivity)
                            })
                        }
                        else->{
                            // Any code other than 0, including permission codes, shows the generic
                            // failure toast.
                            onError(null,null,0)
                        }
                    }
                } catch (e:Exception){
                    e.printStackTrace()
                    onError(null,null,0)
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                Tool_Utlis.showToast("删除失败")
                Tool_Utlis.runOnUIThread(Runnable {
                    Tool_Utlis.hideLoading(this@RoomActivity)
                })
            }
        })
    }
}
