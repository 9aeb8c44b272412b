/*
 * A base screen where a device code is typed in by hand. onCreate sets the shared layout, lets the
 * subclass set up through the no-argument onCreate, and then sets the title. On confirm the
 * keyboard is hidden and the trimmed text is handled according to onOPType. With "mark" the raw
 * text goes back to the caller and the screen closes. With "none" the text is parsed and only
 * three device kinds reach onResult. Any other op type ignores the tap.
 */
package com.prirolia.lib.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.prirolia.lib.R
import com.prirolia.lib.bean.DeviceTypeBean
import com.prirolia.lib.ui.BaseActivity
import com.prirolia.lib.utils.ParamType
import com.prirolia.lib.utils.PublicDeviceAddDistinguish
import com.prirolia.lib.utils.Tool_Utlis

/**
 * The typed counterpart of BaseScanCodeActivity: the code typed in goes through the same rules.
 */
abstract class BaseManualInputActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manual_input)
        // Runs after setContentView, so the subclass can already find the layout's views, and
        // before the title is set.
        onCreate()
        initTitle(resources.getString(R.string.o_manual_inputs))
    }

    override fun onClick(view: View, id: Int) {
        when (id) {
            R.id.txt_confirm -> {
                Tool_Utlis.hideInputWindow(this)
                // Trimming means that surrounding spaces typed or pasted around a code do not
                // change how it is parsed.
                val content = findViewById<EditText>(R.id.edit_code).text.toString().trim()
                when (onOPType()) {
                    "mark" -> {
                        // The caller reads the typed text from extra "string", with RESULT_OK;
                        // nothing is parsed in this mode.
                        setResult(Activity.RESULT_OK, Intent().putExtra("string", content))
                        // Closes this screen through the normal back path once the result is set.
                        onBackPressed()
                    }
                    "none" -> {
                        // PublicDeviceAddDistinguish splits the text into kind, sn and activation
                        // code in a DeviceTypeBean.
                        val bean = PublicDeviceAddDistinguish().getDeviceDistinguish(content)
                        when (bean.type) {
                            // Only these three kinds go on to the subclass; any other kind,
                            // including text that did not parse, just shows the scan-again toast
                            // and leaves the screen open.
                            ParamType.DeviceType24G, ParamType.DeviceTypeSingle, ParamType.DeviceTypeJaDeSafe -> onResult(bean)
                            else -> Tool_Utlis.showToast(resources.getString(R.string.o_tip_again_scan))
                        }
                    }
                }
            }
        }
    }

    /**
     * 操作类型
     */
    abstract fun onOPType(): String

    /**
     * 加载页面
     */
    abstract fun onCreate()

    /**
     * 输入结果
     */
    abstract fun onResult(deviceType: DeviceTypeBean)
}
