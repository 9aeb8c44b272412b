/*
 * A base screen that collects Wi-Fi credentials plus an optional host, port and name before a
 * device configuration step run by a subclass. onCreate inflates the layout, wires the long press,
 * runs the subclass onCreate, and only then reads the current Wi-Fi connection. That lookup runs
 * on a cached thread pool: it fetches any saved password for the SSID, copies the connection
 * details into the protected fields, and posts the SSID and password to the views through the
 * main-looper handler. Until that work finishes, or if it bails out, the fields keep their empty
 * or zero defaults. The config click saves SSID, password and networkId in the background and
 * hands the typed host, port and name to onStartConfig.
 */
package com.prirolia.lib.ui.activity

import android.net.wifi.WifiInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.text.Selection
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.prirolia.lib.R
import com.prirolia.lib.bean.WifiBean
import com.prirolia.lib.database.PriroliaDBOperation
import com.prirolia.lib.ui.BaseActivity
import com.prirolia.lib.utils.Tool_ThreadPool
import com.prirolia.om.utils.Tool_WIFIManager

/**
 * Subclasses supply onCreate, onNoWiFi, onStartConfig and onSelectRoom, and may use the protected
 * setters and fields.
 */
abstract class BaseConfigInfoActivity : BaseActivity() {
    // Created lazily on the main looper
    private var handler: Handler? = null
        get() {
            if (field == null) {
                field = Handler(Looper.getMainLooper())
            }
            return field
        }

    /**
     * Assigned on a pool thread in searchWIFI; stays null when Wi-Fi is off or either SSID lookup
     * comes back empty.
     */
    protected var wifiInfo: WifiInfo? = null

    //SSID  name
    protected var ssid = ""

    protected var pwd = ""

    protected var bssid = ""

    protected var ip = ""

    /**
     * Both come from the WifiBean; networkId is stored with the SSID and password when
     * configuration starts.
     */
    protected var cipherType: Int = 0
    protected var networkId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_info)
        initView()
        // The subclass hook runs after the views exist but before the Wi-Fi lookup, so host, port
        // or name set there are in place first.
        onCreate()
        searchWIFI()
    }

    abstract fun onCreate()

    abstract fun onNoWiFi()

    private fun initView() {
        initTitle(resources.getString(R.string.o_add_wifi_device))
        // Long press on the SSID reveals the host and port fields
        findViewById<TextView>(R.id.txt_wifi_ssid).setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(view: View): Boolean {
                findViewById<EditText>(R.id.edit_host).visibility= View.VISIBLE
                findViewById<EditText>(R.id.edit_port).visibility= View.VISIBLE
                return true
            }
        })
    }

    override fun onClick(view: View, resId: Int) {
        when(resId){
            R.id.txt_config->{
                // Re-read from the field at click time, so a password the user typed replaces the
                // restored one.
                pwd = findViewById<EditText>(R.id.edit_pwd).text.toString().trim()
                // The save is not awaited. It reads ssid and networkId when it runs, so they may
                // still be "" and 0 if the lookup has not finished.
                Tool_ThreadPool.getCachedThreadPool().execute( object :Runnable{
                    override fun run() {
                        PriroliaDBOperation.getInstance().insertOrupdateWifi(WifiBean(ssid,pwd,networkId))
                    }
                })
                onStartConfig(findViewById<EditText>(R.id.edit_host).text.toString().trim()
                        ,findViewById<EditText>(R.id.edit_port).text.toString().trim(),
                    findViewById<EditText>(R.id.edit_name).text.toString().trim())
            }
            R.id.img_show_hide_pwd->{
                // The icon's selected state tracks whether the password is visible, so each click
                // flips it.
                setShowPwd(!findViewById<ImageView>(R.id.img_show_hide_pwd).isSelected)
            }
            R.id.layout_room->{
                onSelectRoom()
            }
        }
    }

    abstract fun onStartConfig(host:String,port:String,name:String)

    abstract fun onSelectRoom()

    protected fun setHost(host:String){
        findViewById<EditText>(R.id.edit_host).setText(host)
    }
    protected fun setPort(port:String){
        findViewById<EditText>(R.id.edit_port).setText(port)
    }
    protected fun setName(name:String){
        findViewById<EditText>(R.id.edit_name).setText(name)
    }
    protected fun setRoomName(name:String){
        findViewById<TextView>(R.id.txt_room_name).setText(name)
    }

    private fun setShowPwd(b:Boolean){
        if (b){
            findViewById<EditText>(R.id.edit_pwd)?.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
            findViewById<ImageView>(R.id.img_show_hide_pwd)?.isSelected = true
        }else{
            findViewById<EditText>(R.id.edit_pwd)?.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            findViewById<ImageView>(R.id.img_show_hide_pwd)?.isSelected = false
        }
        // Puts the cursor at the end of the text after the input type changes; a null text gives
        // position 0.
        Selection.setSelection(findViewById<EditText>(R.id.edit_pwd)?.getText(), findViewById<EditText>(R.id.edit_pwd)?.getText()?.length?:0)
    }

    private fun searchWIFI(){
        val wifiManager = Tool_WIFIManager()
        if (!wifiManager.isWifi(this)){
            onNoWiFi()
            return
        }
        val wifiInfo = wifiManager.getWifiInfoO(this)
        val wifiBean = wifiManager.getWifiInfo(this)
        // If either source gives an empty SSID, the method returns without calling onNoWiFi, so
        // the fields and views stay unchanged.
        if (TextUtils.isEmpty(wifiInfo.ssid)||TextUtils.isEmpty(wifiBean.ssid)){
            return
        }
        // Clears whatever password getWifiInfo returned, so only a saved database password can
        // fill the field.
        wifiBean.pwd = ""
        Tool_ThreadPool.getCachedThreadPool().execute(object : Runnable{
            override fun run() {
                // Restore the password saved for this SSID, if any
                val queryWifiBean = PriroliaDBOperation.getInstance().queryWifi(wifiBean.ssid!!)
                if (queryWifiBean != null && !TextUtils.isEmpty(queryWifiBean.pwd)){
                    wifiBean.pwd = queryWifiBean.pwd
                }else{
                    wifiBean.pwd=""
                }
                // Every field is set on the worker thread before the post below, so the views
                // change only after the fields hold the new values.
                this@BaseConfigInfoActivity.wifiInfo = wifiInfo
                this@BaseConfigInfoActivity.ssid = wifiBean.ssid!!
                this@BaseConfigInfoActivity.pwd = wifiBean.pwd
                this@BaseConfigInfoActivity.bssid = wifiBean.bssid
                this@BaseConfigInfoActivity.ip = wifiBean.ip
                this@BaseConfigInfoActivity.cipherType = wifiBean.cipherType
                this@BaseConfigInfoActivity.networkId = wifiBean.networkId
                // Views may only be touched on the main thread, so the update goes through the
                // main-looper handler.
                handler?.post( object : Runnable{
                    override fun run() {
                        findViewById<TextView>(R.id.txt_wifi_ssid).text = wifiBean.ssid
                        findViewById<EditText>(R.id.edit_pwd).setText(wifiBean.pwd)
                    }
                })
            }
        })

    }



}
