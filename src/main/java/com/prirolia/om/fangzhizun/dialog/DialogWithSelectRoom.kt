/*
 * Shows a full-width dialog anchored to the bottom of the screen, listing rooms kept in shared
 * preferences as JSON. onCreate inflates dialog_select_room and sets the window size and gravity,
 * then initView binds the views, attaches a SelectRoomAdapter and fills it. Room data moves from
 * Tool_SharePreference through Gson into the adapter. Picking a row passes its HousesBean to the
 * constructor's listener and closes the dialog; the cancel row only closes it.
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
import com.prirolia.om.fangzhizun.adapter.SelectRoomAdapter
import com.prirolia.om.fangzhizun.bean.HousesBean
import com.prirolia.om.fangzhizun.bean.HousesListBean
import com.prirolia.om.fangzhizun.interfaces.OnHousesListener

class DialogWithSelectRoom(context: Context, callBackListener: OnHousesListener) : AutoDialog(context, R.style.dialog_sence), View.OnClickListener {

    private val listener: OnHousesListener = callBackListener

    private var adapter: SelectRoomAdapter? = null

    private var layout: LinearLayout? = null
    private var recyclerView: RecyclerView? = null
    private var layout_cancel: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_room)

        val window = window
        // The attributes are changed and assigned back to the window, so the dialog fills the
        // width, wraps its height and sits at the bottom.
        val params = window!!.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.BOTTOM
        window.attributes = params

        // initView depends on the layout set above, because its findViewById calls need the
        // inflated content.
        initView()
    }

    private fun initView() {
        layout = findViewById<View>(R.id.layout) as LinearLayout
        // The recycler view id is taken from com.prirolia.om.currency.R, not from this package's
        // R.
        recyclerView = findViewById(com.prirolia.om.currency.R.id.recyclerView)
        layout_cancel = findViewById(R.id.layout_cancel)
        layout_cancel?.setOnClickListener(this)

        adapter = SelectRoomAdapter()
        adapter?.setOnItemListener(object : OnHousesListener {
            override fun onHouse(housesBean: HousesBean) {
                // The listener is non-null and is called before dismiss, so the caller gets the
                // room while the dialog is still open.
                listener.onHouse(housesBean)
                dismiss()
            }
        })
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter

        val roomData = Tool_SharePreference.getRoomData()
        // If no room data is stored (null or empty), the list gets no rows and nothing is parsed.
        if (TextUtils.isEmpty(roomData)) {
            adapter?.datas = (ArrayList<HousesBean>())
        } else {
            // The stored JSON is read as a HousesListBean, and its body list is shown without
            // filtering.
            val roomBean = Gson().fromJson<HousesListBean>(roomData, HousesListBean::class.java)
            adapter?.datas = (roomBean.body)
        }
    }

    override fun onClick(v: View?) {
        // Only the cancel row is matched here, so a click from any other view that uses this
        // listener does nothing.
        when (v?.id) {
            R.id.layout_cancel -> dismiss()
        }
    }
}
