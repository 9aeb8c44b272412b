/*
 * A base guide screen shown before gateway configuration: it asks for location permissions, blinks
 * a dot and shows a tip chosen by the subclass's mode and device type, and on Next checks Wi-Fi
 * and hands off to the mode's handler. onCreate requests permissions, runs the subclass onCreate
 * and then switchView. onStop clears the blink and onRestart starts it again. Only the mode
 * strings "oneKey" and "hotSpot" are acted on; any other value shows no blink, and Next then does
 * nothing after the Wi-Fi check.
 */
package com.prirolia.lib.ui.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.prirolia.lib.R
import com.prirolia.lib.ui.BaseActivity
import com.prirolia.lib.utils.Tool_Permission
import com.prirolia.lib.utils.Tool_Utlis

abstract class BaseGuideConfigGateWayActivity : BaseActivity() {

    /**
     * Replaced on each setAnim call and only read there, so it is never read before being set.
     */
    private lateinit var alpha :AlphaAnimation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_gateway_guide)
        initView()
        initPermssion()
        // Runs before switchView, so any state the mode and type getters depend on is set by then.
        onCreate()
        switchView()
    }

    abstract fun onCreate()

    private fun initView(){
        initTitle(resources.getString(R.string.o_add_wifi_device))
    }

    private fun initPermssion(){
        val permission = Tool_Permission()
        // The callback does nothing; a denial is only reported in onRequestPermissionsResult.
        permission.checkPermission(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION),object : Tool_Permission.CallBackListener{
            override fun CallBack() {
            }
        })
    }

    override fun onStop() {
        super.onStop()
        clearAnim()
    }

    override fun onRestart() {
        super.onRestart()
        // Starts the blink again that onStop cleared.
        switchView()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onClick(view: View, resId: Int) {
        when(resId){
            R.id.txt_next->{
            next()}
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Only the first result is checked; none (an interrupted request) counts as a denial. A
            // denial shows a toast but does not block the next step.
            0 -> if (grantResults.getOrNull(0) != PackageManager.PERMISSION_GRANTED) {
                Tool_Utlis.showToast(resources.getString(R.string.o_tip_location_perssion_is_refuse))
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun next(){
        if (!Tool_Utlis.isWifi(this)){
            onNoWifi()
            return
        }
        // After a mode handler runs, onBackPressed closes this guide; without Wi-Fi, onNoWifi is
        // called and the screen stays open.
        when(onCurrentMode()){
            "oneKey"->{onModeOneKey()
                onBackPressed()}
            "hotSpot"->{onModeHotspot()
                onBackPressed()}
        }
    }

    abstract fun onCurrentMode():String

    abstract fun onModeOneKey()

    abstract fun onModeHotspot()

    abstract fun onConfigType():String

    abstract fun onNoWifi()

    // Blink speed and tip text depend on the configuration mode and device type
    private fun switchView(){
        when(onCurrentMode()){
            "oneKey"->{
                // The dot fades from full to 30% opacity over 500 ms, or 100 ms in hotspot mode,
                // then jumps back and repeats forever.
                setAnim(500)
                // Any other config type leaves the tip text as it is in the layout.
                when(onConfigType()){
                    "GateWay"->findViewById<TextView>(R.id.txt_tip).text = getResString(R.string.o_tip_long_press_fast_flash)
                    "SafeGateWay"->findViewById<TextView>(R.id.txt_tip).text = getResString(R.string.o_tip_long_press_fast_flash_jiade)
                }
            }
            "hotSpot"->{
                setAnim(100)
                when(onConfigType()){
                    "GateWay"->findViewById<TextView>(R.id.txt_tip).text = getResString(R.string.o_tip_long_press_super_flash)
                    "SafeGateWay"->findViewById<TextView>(R.id.txt_tip).text = getResString(R.string.o_tip_long_press_super_flash_jiade)
                }
            }
        }
    }

    private fun setAnim(time:Long){
        alpha= AlphaAnimation(1f,0.3f)
        alpha.duration = time
        alpha.repeatCount = Animation.INFINITE
        findViewById<ImageView>(R.id.img_dot).startAnimation(alpha)
    }

    private fun clearAnim(){
        findViewById<ImageView>(R.id.img_dot).clearAnimation()
    }

}
