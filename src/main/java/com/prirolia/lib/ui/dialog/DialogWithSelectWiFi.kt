/*
 * Shows a dialog anchored to the bottom that lists nearby WiFi scan results and reports the chosen
 * network through WiFiSelectListener. Pressing the refresh area spins the icon. After a delay, the
 * dialog starts a search, fetches nearby results from Tool_WIFIManager with a fixed name argument,
 * switches between the list and an empty-state view, and posts the results to the adapter. Tapping
 * an entry stores it in wifiInfo, hides this dialog and opens a DialogWithTip confirmation.
 * Confirming with a non-empty SSID and BSSID reports the network and dismisses the dialog, and the
 * other choice shows the list again. No search runs until refresh is pressed.
 */
package com.prirolia.lib.ui.dialog

import android.content.Context
import android.net.wifi.ScanResult
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.prirolia.lib.R
import com.prirolia.lib.interfaces.SimpleOnCallBackListener
import com.prirolia.lib.interfaces.WiFiSelectListener
import com.prirolia.lib.screen.AutoDialog
import com.prirolia.lib.ui.adapter.SelectWifiAdapter
import com.prirolia.lib.utils.Tool_Utlis
import com.prirolia.om.utils.Tool_WIFIManager

class DialogWithSelectWiFi(context: Context, private val title: String, var listener: WiFiSelectListener): AutoDialog(context, R.style.dialog_sence), View.OnClickListener {
    private var txt_title: TextView? = null
    private var img_refresh: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var layout_refresh: LinearLayout? = null
    private var layout_no_record:LinearLayout? = null
    private var adapter: SelectWifiAdapter? = null
    private var wifiManager: Tool_WIFIManager? = null
    /**
     * Holds the last tapped entry. The confirmation callback reads this field rather than the
     * entity passed to the click, so it sees whatever value was set last.
     */
    var wifiInfo: ScanResult? = null
    private var handler: Handler?= null
    private var rotateAnimation: RotateAnimation? = null

    /**
     * Creates one Tool_WIFIManager on first use and reuses it for every later refresh.
     */
    private fun getWifiManager(): Tool_WIFIManager?{
        if (wifiManager == null){
            wifiManager = Tool_WIFIManager()
        }
        return wifiManager
    }

    /**
     * The handler is bound to the main looper, so anything posted through it runs on the UI
     * thread.
     */
    private fun getHandler(): Handler?{
        if (handler == null){
            handler = Handler(Looper.getMainLooper())
        }
        return handler
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_wifi)

        val window = window!!

        val attributes = window.attributes
        attributes?.width = LinearLayout.LayoutParams.MATCH_PARENT
        attributes?.height = LinearLayout.LayoutParams.WRAP_CONTENT
        attributes?.gravity = Gravity.BOTTOM
        window.attributes = attributes

        initView()
    }

    private fun initView(){
        txt_title = findViewById<TextView>(R.id.txt_title)
        layout_refresh = findViewById<LinearLayout>(R.id.layout_refresh)
        layout_no_record = findViewById<LinearLayout>(R.id.layout_no_record)
        img_refresh = findViewById<ImageView>(R.id.img_refresh)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        txt_title?.text = title

        recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = SelectWifiAdapter()
        adapter?.setOnItemListener(object: SelectWifiAdapter.OnItemListener{
            override fun onClikItem(v: View?, pos: Int, entity: ScanResult) {
                wifiInfo = entity
                // hide() keeps the dialog and its list, so setShow can bring back the same list if
                // the user does not confirm.
                setHide()

                val dialog = DialogWithTip(context)
                dialog.show()
                dialog.setMessage(Tool_Utlis.getResString(R.string.o_tip_is_connect_this_hotspot))
                dialog.setTypeTwo(Tool_Utlis.getResString(R.string.o_cancel), Tool_Utlis.getResString(R.string.o_confirm), object: SimpleOnCallBackListener(){
                    override fun callBack(pos: Int) {
                        // Position 1 is taken as confirm. Any other position restores this dialog
                        // through setShow.
                        if (pos == 1){
                            val ssid = wifiInfo?.SSID
                            // Colons are stripped from the BSSID, so aa:bb:cc:dd:ee:ff is reported
                            // as aabbccddeeff.
                            val mac = wifiInfo?.BSSID?.replace(":", "")

                            // If either value is null or empty, nothing is reported and this
                            // dialog stays hidden.
                            if (mac != null && ssid != null && !TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(mac)){
                                listener.onSelect(ssid, mac, wifiInfo)
                                setDismiss()
                            }
                        }else{
                            setShow()
                        }
                    }
                })
            }
        })
        recyclerView?.adapter = adapter

        layout_refresh?.setOnClickListener(this)
    }

    private fun initData(){
        getWifiManager()?.startSearchWifi(context)

        // A null result from the manager becomes an empty list, which shows the empty-state layout
        // instead of the RecyclerView.
        val datas = getWifiManager()?.getNearbyVagueWifi(context, "Gateway_AP")?: ArrayList<ScanResult>()

        if (datas.isEmpty()){
            recyclerView?.visibility = View.GONE
            layout_no_record?.visibility = View.VISIBLE
        }else{
            recyclerView?.visibility = View.VISIBLE
            layout_no_record?.visibility = View.GONE
        }

        setData(datas)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.layout_refresh ->{
                if (rotateAnimation == null)
                    // The rotation pivots on the icon's center. It is built on the first press and
                    // reused on later presses, where duration, interpolator and repeat count are
                    // set again.
                    rotateAnimation = RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

                rotateAnimation?.duration = 1000
                rotateAnimation?.interpolator = LinearInterpolator()
                // A repeatCount of 1 plays the 1000 ms spin twice, about 2000 ms in all, but the
                // delayed task below clears it after 800 ms.
                rotateAnimation?.repeatCount = 1
                img_refresh?.startAnimation(rotateAnimation)

                // The search and the list update run 800 ms after the press, on the main-looper
                // handler.
                getHandler()?.postDelayed(object: Runnable{
                    override fun run() {
                        initData()
                        img_refresh?.clearAnimation()
                    }
                }, 800)
            }
        }
    }

    fun setHide(){
        hide()
    }

    fun setShow(){
        show()
    }

    fun setDismiss(){
        dismiss()
    }

    /**
     * The adapter's data is replaced through a post to the main-looper handler instead of being
     * set directly.
     */
    private fun setData(datas: List<ScanResult>){
        getHandler()?.post(object: Runnable{
            override fun run() {
                adapter?.datas = datas
            }
        })
    }
}
