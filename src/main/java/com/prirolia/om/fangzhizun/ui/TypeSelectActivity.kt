/*
 * Offers two gateway configuration methods and opens GuideConfigGateWayActivity with the chosen
 * one as "type", forwarding the configType and hsId this screen was launched with.
 */
package com.prirolia.om.fangzhizun.ui

import android.content.Intent

import com.prirolia.lib.ui.activity.BaseTypeSelectActivity

class TypeSelectActivity : BaseTypeSelectActivity(){
    private var configType = "GateWay"
    private var hsId = ""

    override fun onCreate() {
        configType = intent.getStringExtra("configType")
        hsId = intent.getStringExtra("hsId")
    }

    override fun onArray(): MutableList<String> {
        // The order matters: onJump maps position 0 to "oneKey" and position 1 to "hotSpot".
        return mutableListOf("一键配置","热点配置")
    }

    override fun onTitle(): String {
        return "选择配置方式"
    }

    override fun onJump(position: Int) {
        when(position){
            0 ->{
                startActivity(Intent(this, GuideConfigGateWayActivity::class.java).putExtra("type", "oneKey").putExtra("configType", configType).putExtra("hsId",hsId))
            }
            1 ->{
                startActivity(Intent(this, GuideConfigGateWayActivity::class.java).putExtra("type", "hotSpot").putExtra("configType", configType).putExtra("hsId",hsId))
            }
        }

        // Runs for any position, so this screen closes even when no branch matched.
        finish()
    }
}
