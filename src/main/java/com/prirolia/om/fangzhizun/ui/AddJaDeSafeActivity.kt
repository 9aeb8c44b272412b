/*
 * Collects what is needed to register one device whose serial number comes in the launching
 * intent, then submits it through Api_FangZhiZun.addSn. onCreate reads sn, pwd and hsId from the
 * intent. initView fills in the name, icon and room label from sn and from cached room data.
 * onClick opens dialogs that let the user pick a gateway and a room, writing gateWayId and hsId.
 * add checks that a name, a gateway and a room are all set; on success it broadcasts a ResultEvent
 * on EventBus and closes the screen.
 */
package com.prirolia.om.fangzhizun.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.prirolia.lib.event.ResultEvent
import com.prirolia.lib.ui.BaseActivity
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
import com.prirolia.om.fangzhizun.dialog.DialogWithSelectJaDeSafeGateWay
import com.prirolia.om.fangzhizun.dialog.DialogWithSelectRoom
import com.prirolia.om.fangzhizun.interfaces.OnDeviceListener
import com.prirolia.om.fangzhizun.interfaces.OnHousesListener
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

import org.greenrobot.eventbus.EventBus

class AddJaDeSafeActivity : BaseActivity() {
    /**
     * Serial number from the intent: its first two characters are read as a hex device type, and
     * its text from index 11 on becomes part of the default name.
     */
    private var sn = ""
    private var pwd = ""
    private var hsId = ""
    /**
     * Stays empty until a gateway is picked in the dialog, and add refuses to submit while it is
     * empty.
     */
    private var gateWayId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_device)
        sn = intent.getStringExtra("sn")
        pwd = intent.getStringExtra("pwd")
        hsId = intent.getStringExtra("hsId")
        initView()
    }

    private fun initView() {
        val title = resources.getString(R.string.o_add_device)
        initTitle(title)
        val txt_sn = findViewById(R.id.txt_sn) as TextView
        txt_sn.setText(sn)
        // For example, a serial starting with "1A" gives devType 26; sn needs at least 11
        // characters for the substring calls below.
        val devType = sn.substring(0, 2).toInt(16)
        val edit_name = findViewById(R.id.edit_name) as EditText
        edit_name.setText(DeviceTypeUtil().type(this, Integer.parseInt(sn.substring(0, 2), 16), sn) + "-" + sn.substring(11))
        val img_icon = findViewById(R.id.img_icon) as ImageView
        img_icon.setImageResource(DeviceIconUtil.icon(sn, devType, 99))
        val room = Tool_SharePreference.getRoomData()
        // The room label is filled only when the cached list holds an entry whose id equals hsId;
        // an id with no match keeps hsId but leaves the label unset.
        if (!TextUtils.isEmpty(room)) {
            val rooms = Gson().fromJson<HousesListBean>(room, HousesListBean::class.java)
            for (bean in rooms.body) {
                if (bean.getHsId() == hsId) {
                    setRoomName(bean)
                }
            }
        } else {
            // With no cached rooms the room id from the intent is dropped, so add will demand a
            // room chosen through the dialog.
            hsId = ""
        }
    }

    override fun onClick(view: View, id: Int) {
        // Dispatches on view.id; the id parameter is not used.
        when (view.id) {
            R.id.layout_center -> {
                DialogWithSelectJaDeSafeGateWay(this, object : OnDeviceListener {
                    override fun onDevice(device: DeviceBean) {
                        // The gateway is identified by devSpare1.sn of the chosen device.
                        gateWayId = device.devSpare1.sn
                        setGateWayName(device)
                    }
                }).show()
            }
            R.id.layout_room -> {
                DialogWithSelectRoom(this, object : OnHousesListener {
                    override fun onHouse(bean: HousesBean) {
                        hsId = bean.hsId
                        setRoomName(bean)
                    }
                }).show()
            }
            R.id.txt_add -> {
                add()
            }
        }
    }

    private fun add() {
        val edit_name = findViewById(R.id.edit_name) as EditText
        val name = edit_name.text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            Tool_Utlis.showToast("请输入设备名称")
            return
        }
        // Checks run in the order name, gateway, room, and the first failure shows its toast and
        // returns before any loading dialog appears.
        if (TextUtils.isEmpty(gateWayId)) {
            Tool_Utlis.showToast("请选择网关")
            return
        }
        if (TextUtils.isEmpty(hsId)) {
            Tool_Utlis.showToast("请选择房间")
            return
        }
        val type = sn.substring(0, 2).toInt(16)
        Tool_Utlis.runOnUIThread(object : Runnable {
            override fun run() {
                Tool_Utlis.showLoading(this@AddJaDeSafeActivity, "添加中")
            }
        })
        val co = Tool_SharePreference.getCO()
        // The last argument joins the stored CO value and the room id, so CO "A1" and hsId "7"
        // give "A1/7"; type is sent as its decimal string.
        Api_FangZhiZun.addSn(co, hsId, sn, gateWayId, pwd, type.toString(), name, Tool_SharePreference.getCO() + "/" + hsId, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                Tool_Log4Trace.showError(response)
                // A body that is not valid JSON gives null here, and like any non-zero code it
                // falls to the else branch and into onError.
                val bean = runCatching { Gson().fromJson<CodeBean>(response, CodeBean::class.java) }.getOrNull()
                when (bean?.code) {
                    0 -> {
                        Tool_Utlis.showToast("添加成功")
                        // Tells listeners that a serial-number device was added before the screen
                        // finishes.
                        EventBus.getDefault().post(ResultEvent(ParamType.Type_Add_sn))
                        Tool_Utlis.runOnUIThread(object : Runnable {
                            override fun run() {
                                Tool_Utlis.hideLoading(this@AddJaDeSafeActivity)
                            }
                        })
                        finish()
                    }
                    else -> onError(null, null, 0)
                }
            }

            // Also reached from onResponse on a failed code; it hides the loading dialog but keeps
            // the screen open so the user can try again.
            override fun onError(call: Call?, e: java.lang.Exception?, id: Int) {
                Tool_Utlis.showToast("添加失败")
                Tool_Utlis.runOnUIThread(object : Runnable {
                    override fun run() {
                        Tool_Utlis.hideLoading(this@AddJaDeSafeActivity)
                    }
                })
            }
        })
    }

    private fun setGateWayName(device: DeviceBean) {
        val txt_center_name = findViewById(R.id.txt_center_name) as TextView
        // A null gateway name shows as an empty label.
        txt_center_name.setText(device.devSpare1.name ?: "")
    }

    private fun setRoomName(bean: HousesBean) {
        val txt_room_name = findViewById(R.id.txt_room_name) as TextView
        txt_room_name.setText(bean.hsAddCommunity + " " + bean.hsAddBuilding + " " + bean.hsAddDoorplateno)
    }
}
