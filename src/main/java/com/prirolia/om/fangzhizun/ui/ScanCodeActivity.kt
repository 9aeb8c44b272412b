/*
 * Handles a scan result: the DeviceTypeBean's type picks which add-device screen opens, and its sn
 * and pwd go along with the hsId this screen was started with. onCreate reads OPType and hsId from
 * the launching intent, and onResult and onManual both reuse them, so onCreate must run first.
 * Choosing manual entry hands both values on to ManualInputActivity instead.
 */
package com.prirolia.om.fangzhizun.ui

import android.content.Intent

import com.prirolia.lib.bean.DeviceTypeBean
import com.prirolia.lib.ui.activity.BaseScanCodeActivity
import com.prirolia.lib.utils.ParamType

class ScanCodeActivity : BaseScanCodeActivity() {
    /**
     * Reported to the base class through onOPType; it stays "none" until onCreate reads the extra.
     */
    private var OPType:String = "none"
    private var hsId:String = ""

    override fun onCreate() {
        OPType = intent.getStringExtra("OPType")
        hsId = intent.getStringExtra("hsId")
    }

    override fun onOPType(): String {
        return OPType
    }

    /**
     * Types other than the three device types start nothing and leave this screen open. Each branch
     * replaces the activity's own intent with the outgoing one.
     */
    override fun onResult(deviceType: DeviceTypeBean) {
        when(deviceType.type){
            ParamType.DeviceType24G ->{
                intent = Intent(this,AddDeviceActivity::class.java)
                intent.putExtra("sn",deviceType.sn)
                intent.putExtra("pwd",deviceType.pwd)
                intent.putExtra("hsId",hsId)

                startActivity(intent)
                // Leaves the scan screen through back-press handling once the add screen has been
                // started.
                onBackPressed()
            }
            ParamType.DeviceTypeSingle ->{
                intent = Intent(this,AddSingleDeviceActivity::class.java)
                intent.putExtra("sn",deviceType.sn)
                intent.putExtra("pwd",deviceType.pwd)
                intent.putExtra("hsId",hsId)

                startActivity(intent)
                onBackPressed()
            }
            ParamType.DeviceTypeJaDeSafe ->{
                intent = Intent(this,AddJaDeSafeActivity::class.java)
                intent.putExtra("sn",deviceType.sn)
                intent.putExtra("pwd",deviceType.pwd)
                intent.putExtra("hsId",hsId)

                startActivity(intent)
                onBackPressed()
            }
        }
    }

    override fun onManual() {
        val intent = Intent(this, ManualInputActivity::class.java)
        intent.putExtra("OPType",OPType)
        intent.putExtra("hsId",hsId)

        startActivity(intent)
        // finish keeps the scan screen off the back stack after switching to manual input.
        finish()
    }
}
