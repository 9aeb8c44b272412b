/*
 * Shows a full-width dialog at the bottom of the screen, offering only some of the gateway devices
 * kept in shared preferences as JSON. onCreate inflates dialog_select_gateway and positions the
 * window, then initView binds the views, attaches a SelectGateWayAdapter and loads it. Stored
 * devices are parsed with Gson, and only those whose devSpare1.type equals 45 are kept before they
 * reach the adapter. Choosing an item sends that DeviceBean to the constructor's listener and
 * dismisses the dialog; the cancel row only dismisses it.
 */
package com.prirolia.om.fangzhizun.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.google.gson.Gson
import com.prirolia.lib.screen.AutoDialog
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.om.fangzhizun.R
import com.prirolia.om.fangzhizun.adapter.SelectGateWayAdapter
import com.prirolia.om.fangzhizun.bean.DeviceBean
import com.prirolia.om.fangzhizun.bean.DeviceListBean
import com.prirolia.om.fangzhizun.interfaces.OnDeviceListener

class DialogWithSelectJaDeSafeGateWay(context: Context, callBackListener: OnDeviceListener) : AutoDialog(context, R.style.dialog_sence), View.OnClickListener {

    private val listener: OnDeviceListener? = callBackListener

    private var adapter: SelectGateWayAdapter? = null

    private var layout: LinearLayout? = null
    private var recyclerView: RecyclerView? = null
    private var layout_cancel: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_gateway)

        val window = window
        // The attributes are edited and written back, so the dialog fills the screen width, wraps
        // its content height and is pinned to the bottom.
        val params = window!!.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.BOTTOM
        window.attributes = params

        // This must run after setContentView, since the findViewById calls inside it need the
        // inflated views.
        initView()
    }

    private fun initView() {
        layout = findViewById<View>(R.id.layout) as LinearLayout
        // This recycler view id is resolved through com.prirolia.om.currency.R instead of this
        // package's R.
        recyclerView = findViewById(com.prirolia.om.currency.R.id.recyclerView)
        layout_cancel = findViewById(R.id.layout_cancel)
        layout_cancel?.setOnClickListener(this)

        adapter = SelectGateWayAdapter()
        adapter?.setOnItemListener(object : OnDeviceListener {
            override fun onDevice(device: DeviceBean) {
                // The listener is notified before dismiss, so it receives the selected device
                // while the dialog is still showing.
                listener?.onDevice(device)
                dismiss()
            }
        })
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter

        val gateWayData = Tool_SharePreference.getGateWayData()
        // A null or empty stored string gives an empty list, and the JSON is never parsed.
        if (TextUtils.isEmpty(gateWayData)) {
            adapter?.datas = (ArrayList<DeviceBean>())
        } else {
            val gatewayBean = Gson().fromJson<DeviceListBean>(gateWayData, DeviceListBean::class.java)
            // This is a new list that keeps the stored order; for example, stored devices of types
            // 45, 12 and 45 give a two-item list.
            val lists = ArrayList<DeviceBean>()
            // only devices of type 45 are offered
            for (temp in gatewayBean.body) {
                if (temp.devSpare1.type == 45) {
                    lists.add(temp)
                }
            }
            // The filtered list is assigned even when nothing matches, and then the dialog shows
            // no rows.
            adapter?.datas = (lists)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_cancel -> dismiss()
        }
    }
}
