/*
 * Registers a device with the server, using the serial, password and house id passed in the
 * launching intent. The serial's first two hex characters give the device type, which sets the
 * icon, the default name and whether a road count must be chosen. Dialogs opened from onClick
 * write the chosen gateway, room and road count into the activity's fields. add() checks those
 * fields, shows a loading dialog and calls addSn. For road-capable types, a successful addSn leads
 * to saveRoad, and only saveRoad's success posts the result event and closes the screen.
 */
package com.prirolia.om.fangzhizun.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.prirolia.lib.event.ResultEvent
import com.prirolia.lib.interfaces.SimpleOnCallBackListener
import com.prirolia.lib.ui.BaseActivity
import com.prirolia.lib.ui.dialog.DialogWithSelectOperation
import com.prirolia.lib.utils.DeviceIconUtil
import com.prirolia.lib.utils.DeviceTypeUtil
import com.prirolia.lib.utils.ParamType
import com.prirolia.lib.utils.Tool_Log4Trace
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.lib.utils.Tool_Utlis
import com.prirolia.om.fangzhizun.Api_FangZhiZun
import com.prirolia.om.fangzhizun.R
import com.prirolia.om.fangzhizun.bean.CodeBean
import com.prirolia.om.fangzhizun.bean.DeviceBean
import com.prirolia.om.fangzhizun.bean.HousesBean
import com.prirolia.om.fangzhizun.bean.HousesListBean
import com.prirolia.om.fangzhizun.dialog.DialogWithSelectGateWay
import com.prirolia.om.fangzhizun.dialog.DialogWithSelectRoom
import com.prirolia.om.fangzhizun.interfaces.OnDeviceListener
import com.prirolia.om.fangzhizun.interfaces.OnHousesListener
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

import org.greenrobot.eventbus.EventBus

class AddDeviceActivity : BaseActivity() {

    private var sn = ""
    private var pwd = ""
    private var hsId = ""
    private var gateWayId = ""
    /**
     * Set once in initView from the device type; when true, add() requires roadNum and chains
     * saveRoad after a successful addSn.
     */
    private var ishasRoad:Boolean = false
    /**
     * -1 means no road count has been picked yet; the road dialog stores 1 to 4.
     */
    private var roadNum = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_device)
        sn = intent.getStringExtra("sn")
        pwd = intent.getStringExtra("pwd")
        hsId = intent.getStringExtra("hsId")

        initView()
    }

    private fun initView() {

        initTitle(resources.getString(R.string.o_add_device))


        findViewById<TextView>(R.id.txt_sn).text = sn
        // Parses the first two characters as hex, so a serial starting "0A" gives type 10; a
        // serial shorter than two characters or non-hex input throws here.
        val devType = sn.substring(0, 2).toInt(16)
        // Device types 1-3 need a road count to be chosen
        when (devType) {
            0X01, 0X02, 0X03->{
                ishasRoad = true
                findViewById<LinearLayout>(R.id.layout_road).visibility = View.VISIBLE
            }
            else->{
                ishasRoad = false
                findViewById<LinearLayout>(R.id.layout_road).visibility = View.GONE
            }
        }
        // The default name is the type label, a dash, and the serial from index 11 on, so the
        // serial must be at least 11 characters long.
        findViewById<EditText>(R.id.edit_name).setText(DeviceTypeUtil().type(this, sn.substring(0, 2).toInt(16),sn) + "-" + sn.substring(11))
        findViewById<ImageView>(R.id.img_icon).setImageResource(DeviceIconUtil.icon(sn,devType,99))
        // When a cached room list exists, a house matching the passed hsId has its name shown; if
        // none matches, hsId keeps the passed value even though no room name is shown.
        val room = Tool_SharePreference.getRoomData()
        if (!TextUtils.isEmpty(room)){
            val roomBean = Gson().fromJson(room,HousesListBean::class.java)
            roomBean.body.forEach {
                if (it.hsId == hsId){
                    setRoomName(it)
                }
            }
        } else{
            // With no cached rooms, the passed hsId is cleared, so add() refuses until a room is
            // picked through the dialog.
            hsId = ""
        }
    }

    override fun onClick(view: View, id: Int) {
        when (view.id) {

            R.id.layout_center -> {
                DialogWithSelectGateWay(this, object : OnDeviceListener {
                    override fun onDevice(device: DeviceBean) {
                        // The stored gateway id is the serial in the selected device's devSpare1,
                        // not an id of the device itself.
                        gateWayId = device.devSpare1.sn
                        setGateWayName(device)
                    }

                }).show()
            }
            R.id.layout_room -> {
                DialogWithSelectRoom(this, object : OnHousesListener {
                    override fun onHouse(housesBean: HousesBean) {
                        hsId = housesBean.hsId
                        setRoomName(housesBean)
                    }

                }).show()
            }
            R.id.txt_add -> {
                add()
            }
            // This id comes from a different package's R class than the other cases.
            com.prirolia.om.currency.R.id.layout_road->{
                val dialogWithSelectDoor = DialogWithSelectOperation(this,"选择路数", mutableListOf("1", "2", "3", "4"),object : SimpleOnCallBackListener(){
                    override fun callBack(position: Int) {
                        super.callBack(position)
                        // A position outside 0 to 3 leaves roadNum as it was, and the label shows
                        // that old value.
                        when(position){
                            0->roadNum = 1
                            1->roadNum = 2
                            2->roadNum = 3
                            3->roadNum = 4
                        }
                        findViewById<TextView>(R.id.txt_road).text = "共" + roadNum.toString() + "路"
                    }
                })
                dialogWithSelectDoor.show()
                dialogWithSelectDoor.setCancelable(true)
            }

        }
    }

    private fun add() {
        val name = findViewById<EditText>(R.id.edit_name).text.toString().trim()
        if (TextUtils.isEmpty(name)){
            Tool_Utlis.showToast("请输入设备名称")
            return
        }

        if (TextUtils.isEmpty(gateWayId)){
            Tool_Utlis.showToast("请选择网关")
            return
        }
        if (TextUtils.isEmpty(hsId)){
            Tool_Utlis.showToast("请选择房间")
            return
        }
        // Only road-capable types need a road count; for other types roadNum stays -1 and is never
        // sent.
        if (ishasRoad&&roadNum==-1){
            Tool_Utlis.showToast("请选择开关路数")
            return
        }
        val devType = sn.substring(0, 2).toInt(16)
        Tool_Utlis.runOnUIThread {
            Tool_Utlis.showLoading(this, "添加中")
        }
        val cO = Tool_SharePreference.getCO()
        // The type is sent as a decimal string, so "0A" becomes "10". The last argument is the CO
        // value and hsId joined by a slash.
        Api_FangZhiZun.addSn(cO, hsId, sn, gateWayId, pwd, "$devType", name, "${Tool_SharePreference.getCO()}/$hsId", object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                Tool_Log4Trace.showError(response)
                // A response that fails to parse gives a null bean, which takes the same path as a
                // nonzero code.
                val codeBean = runCatching { Gson().fromJson(response, CodeBean::class.java) }.getOrNull()
                if (codeBean?.code == 0) {
                    // The loading dialog stays open here; saveRoad hides it when its own request
                    // finishes.
                    if (ishasRoad)
                        saveRoad()
                    else {
                        Tool_Utlis.showToast("添加成功")
                        EventBus.getDefault().post(ResultEvent(ParamType.Type_Add_sn))
                        Tool_Utlis.runOnUIThread {
                            Tool_Utlis.hideLoading(this@AddDeviceActivity)
                        }
                        finish()
                    }
                } else
                    onError(null, null, 0)
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                Tool_Utlis.showToast("添加失败")
                Tool_Utlis.runOnUIThread {
                    Tool_Utlis.hideLoading(this@AddDeviceActivity)
                }
            }

        })
    }

    private fun setGateWayName(device: DeviceBean?) {
        // The !! throws if the device or its devSpare1 is null; only a null name falls back to an
        // empty label.
        val name = device?.devSpare1!!.name ?: ""
        findViewById<TextView>(R.id.txt_center_name).text = name
    }

    private fun setRoomName(it: HousesBean) {
        // Shows community, building and door plate joined by single spaces, for example "A 3 502".
        val name = it.hsAddCommunity + " " + it.hsAddBuilding + " " + it.hsAddDoorplateno
        findViewById<TextView>(R.id.txt_room_name).text = name
    }

    /**
     * Sends the chosen road count for this serial. Because it runs only after addSn succeeds, a
     * failure here shows a save error while the device itself is already added.
     */
    fun saveRoad() {
        val cO = Tool_SharePreference.getCO()
        Api_FangZhiZun.addRoadStorage(cO,sn,roadNum,object : StringCallback(){
            override fun onResponse(response: String?, id: Int) {
                Tool_Log4Trace.showError(response)
                val codeBean = runCatching { Gson().fromJson(response, CodeBean::class.java) }.getOrNull()
                if (codeBean?.code == 0) {
                    Tool_Utlis.showToast("添加成功")
                    EventBus.getDefault().post(ResultEvent(ParamType.Type_Add_sn))
                    Tool_Utlis.runOnUIThread {
                        Tool_Utlis.hideLoading(this@AddDeviceActivity)
                    }
                    finish()

                }else
                    onError(null, null, 0)
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                Tool_Utlis.showToast("保存失败")
                Tool_Utlis.runOnUIThread {
                    Tool_Utlis.hideLoading(this@AddDeviceActivity)
                }
            }
        })
    }
}
