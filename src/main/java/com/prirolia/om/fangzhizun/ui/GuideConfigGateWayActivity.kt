/*
 * Carries the type, configType and hsId extras from the launching intent into the gateway setup
 * guide run by the base class, which reads them back through onCurrentMode and onConfigType. When
 * the base class picks a mode, ConfigInfoActivity opens with that mode's type string and the same
 * configType and hsId.
 */
package com.prirolia.om.fangzhizun.ui

import android.content.Intent

import com.prirolia.lib.ui.activity.BaseGuideConfigGateWayActivity
import com.prirolia.lib.utils.Tool_Utlis

class GuideConfigGateWayActivity : BaseGuideConfigGateWayActivity() {
    private var configType = "GateWay"
    private var type = "oneKey"
    private var hsId:String = ""

    override fun onCreate() {
        type = intent.getStringExtra("type")
        configType = intent.getStringExtra("configType")
        hsId = intent.getStringExtra("hsId")
    }

    override fun onNoWifi() {
        Tool_Utlis.showToast("请先连接WIFI")
    }

    override fun onCurrentMode(): String {
        return type
    }

    override fun onConfigType(): String {
        return configType
    }

    override fun onModeOneKey() {
        // Both mode handlers forward configType and hsId unchanged. Only the type extra differs:
        // "oneKey" here and "hotSpot" below.
        startActivity(Intent(this,ConfigInfoActivity::class.java).putExtra("type","oneKey").putExtra("configType",configType).putExtra("hsId",hsId))
    }

    override fun onModeHotspot() {
        startActivity(Intent(this,ConfigInfoActivity::class.java).putExtra("type","hotSpot").putExtra("configType",configType).putExtra("hsId",hsId))
    }

}
