/*
 * Reads OPType and hsId from the launching intent and hands OPType to the manual device-entry base
 * class. It then routes the entered device by its type. The 24G, single and JaDeSafe types each
 * open their own add screen with sn, pwd and hsId, and then this screen closes through
 * onBackPressed. Any other type does nothing.
 */
package com.prirolia.om.fangzhizun.ui

import android.content.Intent

import com.prirolia.lib.bean.DeviceTypeBean
import com.prirolia.lib.ui.activity.BaseManualInputActivity
import com.prirolia.lib.utils.ParamType

class ManualInputActivity : BaseManualInputActivity() {
    private var OPType = "none"
    private var hsId:String = ""

    override fun onCreate() {
        OPType = intent.getStringExtra("OPType")
        hsId = intent.getStringExtra("hsId")
    }

    override fun onOPType(): String {
        return OPType
    }

    override fun onResult(deviceType: DeviceTypeBean) {
        when(deviceType.type){
            ParamType.DeviceType24G->{
                // Assigning to intent replaces this activity's own intent. From this line on,
                // getIntent() returns the outgoing intent rather than the one that held the launch
                // extras.
                intent = Intent(this, AddDeviceActivity::class.java)
                intent.putExtra("sn",deviceType.sn)
                intent.putExtra("pwd",deviceType.pwd)
                intent.putExtra("hsId",hsId)
                startActivity(intent)
                onBackPressed()
            }
            ParamType.DeviceTypeSingle->{
                intent = Intent(this, AddSingleDeviceActivity::class.java)
                intent.putExtra("sn",deviceType.sn)
                intent.putExtra("pwd",deviceType.pwd)
                intent.putExtra("hsId",hsId)
                startActivity(intent)
                onBackPressed()
            }
            ParamType.DeviceTypeJaDeSafe->{
                intent = Intent(this, AddJaDeSafeActivity::class.java)
                intent.putExtra("sn",deviceType.sn)
                intent.putExtra("pwd",deviceType.pwd)
                intent.putExtra("hsId",hsId)
                startActivity(intent)
                onBackPressed()
            }
            else->{

            }
        }

    }

}
