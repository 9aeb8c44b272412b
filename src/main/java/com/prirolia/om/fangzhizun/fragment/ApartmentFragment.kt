/*
 * Shows the houses returned by the server in a pull-to-refresh list and opens RoomActivity for a
 * tapped house. When the view is ready, initView wires the list and its listeners, then the
 * spinner is turned on and getRooms sends the first request. Each pull sends the same request
 * again. The response is parsed with Gson, and with code 1 its body replaces the adapter's data.
 * Both the success path and the error path stop the spinner.
 */
package com.prirolia.om.fangzhizun.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.prirolia.lib.screen.AutoFragment
import com.prirolia.lib.utils.Tool_Log4Trace
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.lib.utils.Tool_Utlis
import com.prirolia.lib.view.HSwipeRefreshLayout
import com.prirolia.om.fangzhizun.Api_FangZhiZun
import com.prirolia.om.fangzhizun.R
import com.prirolia.om.fangzhizun.adapter.RoomsAdapter
import com.prirolia.om.fangzhizun.bean.HousesBean
import com.prirolia.om.fangzhizun.bean.HousesListBean
import com.prirolia.om.fangzhizun.ui.RoomActivity
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call

class ApartmentFragment :AutoFragment(){

    /**
     * Created in initView and read by the response callback, so a response that arrives before
     * initView has run is dropped by the safe call.
     */
    private var adapter:RoomsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_apartment,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        // The first load does not come from a pull gesture, so the spinner is switched on by hand.
        requireView().findViewById<HSwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        getRooms()
    }

    private fun initView(){
        requireView().findViewById<HSwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            getRooms()
        }
        // activity!! throws if the fragment is not attached, which cannot happen this early in
        // onActivityCreated.
        adapter = RoomsAdapter(activity!!)
        adapter?.listener = (object :RoomsAdapter.OnItemListener{
            override fun callBack(view: View, data: HousesBean) {
                // The tapped HousesBean goes in as the "HousesBean" extra, which putExtra accepts
                // only as a Serializable or Parcelable value.
                startActivity(
                    Intent(activity,RoomActivity::class.java)
                        .putExtra("HousesBean",data))
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun getRooms(){
        // Each call starts a new request, so after several quick pulls the last response to arrive
        // is the one that sets the list.
        Api_FangZhiZun.rooms(Tool_SharePreference.getCO(),object :StringCallback(){
            override fun onResponse(response: String?, id: Int) {
                // The spinner is stopped before parsing; with the view gone (the fragment left)
                // there is none to stop.
                view?.findViewById<HSwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                Tool_Log4Trace.showError(response.toString())
                // runCatching turns malformed JSON into null, so a garbage body takes the else
                // branch instead of crashing.
                val housesListBean = runCatching { Gson().fromJson(response,HousesListBean::class.java) }.getOrNull()
                // Only code 1 fills the list; any other code or an unreadable body takes the same
                // toast-and-stop path as a network failure.
                when(housesListBean?.code){
                    // The whole list is replaced, not appended; housesListBean is known to be
                    // non-null here because its code matched 1.
                    1 -> { adapter?.datas = (housesListBean.body) }
                    else -> { onError(null,null,0) }
                }
            }

            // onResponse also calls this with null, null and 0, so the body must not depend on
            // those arguments.
            override fun onError(call: Call?, e: Exception?, id: Int) {
                Tool_Utlis.showToast("获取失败")
                view?.findViewById<HSwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            }
        })
    }
}
