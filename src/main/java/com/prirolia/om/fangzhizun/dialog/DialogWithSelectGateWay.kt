/*
 * Shows a full-width dialog anchored to the bottom of the screen, listing gateway devices that are
 * stored in shared preferences as JSON. onCreate inflates the layout and adjusts the window, then
 * initView binds the views and fills a SelectGateWayAdapter. Data moves from Tool_SharePreference
 * through Gson into the adapter. Tapping an item passes that DeviceBean to the constructor's
 * listener and closes the dialog; the cancel row only closes it.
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

class DialogWithSelectGateWay(context: Context, callBackListener: OnDeviceListener) : AutoDialog(context, R.style.dialog_sence), View.OnClickListener {

    private val listener: OnDeviceListener? = callBackListener

    private var adapter: SelectGateWayAdapter? = null

    private var layout: LinearLayout? = null
    private var recyclerView: RecyclerView? = null
    private var layout_cancel: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_gateway)

        val window = window
        // The window attributes are changed and then written back, so the dialog spans the screen
        // width, fits its content height and sits at the bottom edge.
        val params = window!!.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.BOTTOM
        window.attributes = params

        // This call must come after setContentView, because its findViewById lookups need the
        // inflated layout.
        initView()
    }

    private fun initView() {
        layout = findViewById<View>(R.id.layout) as LinearLayout
        // This recycler view id comes from com.prirolia.om.currency.R, not from this package's R.
        recyclerView = findViewById(com.prirolia.om.currency.R.id.recyclerView)
        layout_cancel = findViewById(R.id.layout_cancel)
        layout_cancel?.setOnClickListener(this)

        adapter = SelectGateWayAdapter()
        adapter?.setOnItemListener(object : OnDeviceListener {
            override fun onDevice(device: DeviceBean) {
                // The caller is told about the choice before dismiss, so it gets the device while
                // the dialog is still open.
                listener?.onDevice(device)
                dismiss()
            }
        })
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter

        val gateWayData = Tool_SharePreference.getGateWayData()
        // If the stored string is null or empty, the list gets no rows and Gson is never called.
        if (TextUtils.isEmpty(gateWayData)) {
            adapter?.datas = (ArrayList<DeviceBean>())
        } else {
            // The stored JSON is read as a DeviceListBean, and its body list goes to the adapter
            // without filtering.
            val gatewayBean = Gson().fromJson<DeviceListBean>(gateWayData, DeviceListBean::class.java)
            adapter?.datas = (gatewayBean.body)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_cancel -> dismiss()
        }
    }
}
