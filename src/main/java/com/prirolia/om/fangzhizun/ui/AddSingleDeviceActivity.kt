/*
 * Registers a single device, with no gateway selection, from the serial number, password and room
 * id passed in the launching intent. initView fills in a default name, an icon and a room label
 * from the serial and from cached room data. Tapping add checks the name and submits through
 * Api_FangZhiZun.addMac. On success it broadcasts a ResultEvent and finishes; on any failure it
 * shows a toast and stays open.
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
import com.prirolia.lib.utils.Tool_Log4Trace
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.lib.utils.Tool_Utlis
import com.prirolia.om.fangzhizun.Api_FangZhiZun
import com.prirolia.om.fangzhizun.R
import com.prirolia.om.fangzhizun.bean.CodeBean
import com.prirolia.om.fangzhizun.bean.HousesBean
import com.prirolia.om.fangzhizun.bean.HousesListBean
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.greenrobot.eventbus.EventBus

class AddSingleDeviceActivity : BaseActivity() {
    private var sn = ""
    private var pwd = ""
    private var hsId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_single_device)
        sn = intent.getStringExtra("sn")
        pwd = intent.getStringExtra("pwd")
        hsId = intent.getStringExtra("hsId")
        initView()
    }

    fun initView() {
        initTitle(getResString(R.string.o_add_device))
        val txt_sn = findViewById(R.id.txt_sn) as TextView
        txt_sn.setText(sn)
        // The first two characters are parsed as hex, so "0E" gives 14; the default name uses the
        // text from index 11 on, so sn must have at least 11 characters.
        val devType = sn.substring(0, 2).toInt(16)
        val edit_name = findViewById(R.id.edit_name) as EditText
        edit_name.setText(DeviceTypeUtil().type(this, Integer.parseInt(sn.substring(0, 2), 16), sn) + "-" + sn.substring(11))
        val img_icon = findViewById(R.id.img_icon) as ImageView
        img_icon.setImageResource(DeviceIconUtil.icon(sn, devType, 99))
        val room = Tool_SharePreference.getRoomData()
        // hsId is kept as given even when no cached room matches; only an empty cache clears it.
        if (!TextUtils.isEmpty(room)) {
            val rooms = Gson().fromJson<HousesListBean>(room, HousesListBean::class.java)
            for (bean in rooms.body) {
                if (bean.getHsId() == hsId) {
                    setRoomName(bean)
                }
            }
        } else {
            // add does not check hsId here, so the request then carries an empty room id and a
            // path ending in "/".
            hsId = ""
        }
    }

    override fun onClick(view: View, id: Int) {
        when (view.id) {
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
        // The loading dialog is shown only after the name check passes, so an empty name returns
        // without it.
        Tool_Utlis.showLoading(this, "添加中")
        val type = sn.substring(0, 2).toInt(16)
        var add_sn = sn
        // For type 0x0e the two-character type prefix is dropped before sending, so "0E12AB"
        // becomes "12AB"; every other type sends the full serial.
        if (type == 0x0e) {
            add_sn = add_sn.substring(2);
        }
        val co = Tool_SharePreference.getCO()
        Api_FangZhiZun.addMac(co, hsId, add_sn, pwd, type.toString(), name, "$co/$hsId", object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                Tool_Log4Trace.showError(response)
                // Both unparseable JSON and any non-zero code go to onError.
                if (runCatching { Gson().fromJson(response, CodeBean::class.java) }.getOrNull()?.code == 0) {
                    Tool_Utlis.showToast("添加成功")
                    // Posts the event code 1000 for listeners before the loading dialog closes and
                    // the screen finishes.
                    EventBus.getDefault().post(ResultEvent(1000))
                    Tool_Utlis.hideLoading(this@AddSingleDeviceActivity)
                    finish()
                } else
                    onError(null, null, 0)
            }

            // Hides the loading dialog and leaves the screen open for another attempt.
            override fun onError(call: Call?, e: Exception?, id: Int) {
                Tool_Utlis.showToast("添加失败")
                Tool_Utlis.hideLoading(this@AddSingleDeviceActivity)
            }
        })
    }

    private fun setRoomName(bean: HousesBean) {
        val txt_room_name = findViewById(R.id.txt_room_name) as TextView
        txt_room_name.setText(bean.hsAddCommunity + " " + bean.hsAddBuilding + " " + bean.hsAddDoorplateno)
    }
}
