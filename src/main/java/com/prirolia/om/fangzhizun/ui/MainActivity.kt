/*
 * Shows the house list for the stored code and then loads that code's gateway list. On start and
 * on each swipe refresh, getRooms fetches the houses. A response with code 1 is cached, handed to
 * RoomsAdapter and followed by getGateWays, whose own success only caches its response. A failure
 * in either request shows a toast. The refresh spinner stops only when a request ends: in the
 * gateway response handler or in either error handler. The toolbar opens an add menu, house search
 * or a logout prompt, and EventBus results for an added or deleted mac refetch only the gateways.
 */
package com.prirolia.om.fangzhizun.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.prirolia.lib.event.ResultEvent
import com.prirolia.lib.interfaces.SimpleOnCallBackListener
import com.prirolia.lib.ui.dialog.DialogWithSelectOperation
import com.prirolia.lib.ui.dialog.DialogWithTip
import com.prirolia.lib.utils.ParamType
import com.prirolia.lib.utils.Tool_Log4Trace
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.lib.utils.Tool_Utlis
import com.prirolia.lib.view.HSwipeRefreshLayout
import com.prirolia.om.fangzhizun.Api_FangZhiZun
import com.prirolia.om.fangzhizun.R
import com.prirolia.om.fangzhizun.adapter.RoomsAdapter
import com.prirolia.om.fangzhizun.bean.DeviceListBean
import com.prirolia.om.fangzhizun.bean.HousesBean
import com.prirolia.om.fangzhizun.bean.HousesListBean
import com.zhy.http.okhttp.callback.StringCallback


import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : AppCompatActivity(), View.OnClickListener {
    private var adapter: RoomsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initView()
        initListener()
        (findViewById(R.id.swipeRefreshLayout) as HSwipeRefreshLayout).setRefreshing(true)
        getRooms()
        // This registration pairs with the unregister in onDestroy, so the bus stops delivering
        // events once the activity is destroyed.
        EventBus.getDefault().register(this)
    }

    private fun initView() {
        adapter = RoomsAdapter(this)
        adapter?.listener = (object : RoomsAdapter.OnItemListener {
            override fun callBack(view: View, data: HousesBean) {
                // The tapped house goes to RoomActivity whole, as the HousesBean extra.
                startActivity(Intent(this@MainActivity, RoomActivity::class.java).putExtra("HousesBean", data))
            }
        })
        (findViewById(R.id.recyclerView) as RecyclerView).layoutManager = LinearLayoutManager(this)
        (findViewById(R.id.recyclerView) as RecyclerView).adapter = adapter
    }

    private fun initListener() {
        (findViewById(R.id.tv_add) as TextView).setOnClickListener(this)
        (findViewById(R.id.iv_search) as ImageView).setOnClickListener(this)
        (findViewById(R.id.iv_exit) as ImageView).setOnClickListener(this)
        (findViewById(R.id.swipeRefreshLayout) as HSwipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getRooms()
            }
        })
    }

    /**
     * EventBus calls this method on the main thread for each posted ResultEvent; it only shares a
     * name with initListener(). Adding or deleting a mac changes gateway data only, so the houses
     * are not fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initListener(event: ResultEvent) {
        when (event.getType()) {
            ParamType.Type_Add_mac -> getGateWays()
            ParamType.Type_Del_mac -> getGateWays()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // These ids are matched against com.prirolia.om.currency.R, while initListener finds
            // the views through this module's R. A branch runs only when both give the same id
            // value.
            com.prirolia.om.currency.R.id.tv_add -> {
                // The menu index picks the route. Index 0 scans a device code with OPType "none".
                // Indexes 1 and 2 start type selection for a "GateWay" or a "SafeGateWay". Each
                // route passes an empty hsId because no house is chosen on this screen.
                val dialog = DialogWithSelectOperation(this@MainActivity, "选择操作", mutableListOf("添加设备", "添加网关", "添加安防网关"), object : SimpleOnCallBackListener() {
                    override fun callBack(index: Int) {
                        super.callBack(index)
                        when (index) {
                            0 -> startActivity(Intent(this@MainActivity, ScanCodeActivity::class.java).putExtra("OPType", "none").putExtra("hsId",""))
                            1 -> startActivity(Intent(this@MainActivity, TypeSelectActivity::class.java).putExtra("configType", "GateWay").putExtra("hsId",""))
                            2 -> startActivity(Intent(this@MainActivity, TypeSelectActivity::class.java).putExtra("configType", "SafeGateWay").putExtra("hsId",""))
                        }
                    }

                })
                dialog.show()
                dialog.setCancelable(true)
            }
            com.prirolia.om.currency.R.id.iv_search -> {
                startActivity(Intent(this, SearchRoomActivity::class.java))
            }
            com.prirolia.om.currency.R.id.iv_exit -> {
                var dialog = DialogWithTip(this)
                dialog.show()
                dialog.setMessage("是否要退出?")
                dialog.setTypeTwo("取消", "退出", object : SimpleOnCallBackListener() {
                    override fun callBack(index: Int) {
                        super.callBack(index)
                        // Index 1 is the second label passed to setTypeTwo. Clearing the code,
                        // user name and password undoes what LoginActivity saved before the login
                        // screen returns.
                        if (index == 1) {
                            Tool_SharePreference.setCO("")
                            Tool_SharePreference.setUserName("")
                            Tool_SharePreference.setPassWord("")
                            startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                            finish()
                        }
                    }
                })
            }
        }
    }

    private fun getRooms() {
        Api_FangZhiZun.rooms(Tool_SharePreference.getCO(), object : StringCallback() {
            override fun onResponse(response: String, id: Int) {
                Tool_Log4Trace.showError(response)
                val result = runCatching { Gson().fromJson(response, HousesListBean::class.java) }.getOrNull()
                // Success here means code 1, not login's 0. A parse failure gives null, which also
                // fails this check and goes to onError.
                if (result?.code != 1) {
                    onError(null, null, 0)
                } else {
                    // The raw JSON string is cached, not the parsed object. Gateways load only
                    // after the houses succeed, so a failed house request leaves the cached
                    // gateway data as it was.
                    Tool_SharePreference.setRoomData(response)
                    adapter?.datas = (result.body)
                    getGateWays()
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                Tool_Utlis.showToast("获取失败")
                (findViewById(R.id.swipeRefreshLayout) as HSwipeRefreshLayout).setRefreshing(false)
            }

        })
    }

    private fun getGateWays() {
        Api_FangZhiZun.gateways(Tool_SharePreference.getCO(), object : StringCallback() {
            override fun onResponse(response: String, id: Int) {
                (findViewById(R.id.swipeRefreshLayout) as HSwipeRefreshLayout).setRefreshing(false)
                Tool_Log4Trace.showError(response)
                val result = runCatching { Gson().fromJson(response, DeviceListBean::class.java) }.getOrNull()
                if (result?.code != 1) {
                    onError(null, null, 0)
                } else {
                    // On success the raw gateway JSON is only cached; this screen displays none of
                    // it.
                    Tool_SharePreference.setGateWayData(response)
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                Tool_Utlis.showToast("获取失败")
                (findViewById(R.id.swipeRefreshLayout) as HSwipeRefreshLayout).setRefreshing(false)
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
