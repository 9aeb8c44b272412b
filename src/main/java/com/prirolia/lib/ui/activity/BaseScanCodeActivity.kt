/*
 * An abstract activity base for scanning codes: it shows the scan layout, stores the saved state
 * and runs the subclass's setup hook, then sets the title and asks for camera permission. Once
 * permission is granted, a capture manager is bound to the scanner view and the activity passes it
 * lifecycle and permission events. Scan results arrive in onActivityResult. The mode from onOPType
 * decides what happens next: "mark" returns the raw text to the caller, and "none" turns it into a
 * device bean for onResult or restarts scanning.
 */
package com.prirolia.lib.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.google.zxing.integration.android.IntentIntegrator
import com.prirolia.lib.R
import com.prirolia.lib.bean.DeviceTypeBean
import com.prirolia.lib.ui.BaseActivity
import com.prirolia.lib.utils.ParamType
import com.prirolia.lib.utils.PublicDeviceAddDistinguish
import com.prirolia.lib.utils.Tool_Permission
import com.prirolia.lib.utils.Tool_Utlis
import com.prirolia.lib.view.scaner.MyCaptureManager
import kotlinx.android.synthetic.main.activity_scancode.*

abstract class BaseScanCodeActivity : BaseActivity(), MyCaptureManager.ScanCodeListener {
    // Created only in initCamera, after camera permission is granted, so it stays null until then
    // and every use goes through a null-safe call.
    private var capture: MyCaptureManager? = null
    // Kept because initCamera may run later from a permission callback and still needs the saved
    // state to restore the capture manager.
    private var bundle: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scancode)

        this.bundle = savedInstanceState

        // The subclass hook runs after the layout is set and before initView, which calls
        // onOPType.
        onCreate()

        initView()
        initPermssion()
    }

    private fun initView() {
        val title = resources.getString(R.string.o_qr_code_scan)
        initTitle(title)

        // "mark" shows only the title, and "none" also shows the manual-input text, whose click
        // reaches onManual through onClick; any other value adds nothing.
        val type = onOPType()
        when (type) {
            "mark" -> {}
            "none" -> {
                val txt = resources.getString(R.string.o_manual_inputs)
                initTxt(txt)
            }
        }
    }

    private fun initPermssion() {
        Tool_Permission().let {
            // The camera starts from this callback; a prompt answered under request code 0 also
            // starts it from onRequestPermissionsResult.
            it.checkPermission(this, arrayOf(Manifest.permission.CAMERA), object : Tool_Permission.CallBackListener {
                override fun CallBack() {
                    initCamera()
                }
            })
        }
    }

    private fun initCamera() {
        // The manager is bound to the scanner view and restored from the intent and saved bundle,
        // and this activity is set as its listener before decode starts scanning.
        capture = MyCaptureManager(this, scanner)
        capture?.initializeFromIntent(intent, bundle)
        capture?.setScanCodeListener(this)
        capture?.decode()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Capture state is saved only once the camera has been set up; before that the safe call
        // skips it.
        capture?.onSaveInstanceState(outState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The scanner view gets the key first; if it does not consume it, or the view is null so
        // the elvis gives false, the default handling runs.
        return scanner?.onKeyDown(keyCode, event) ?: false || super.onKeyDown(keyCode, event)
    }

    override fun onClick(v: View, id: Int) {
        when (id) {
            R.id.txt -> {
                onManual()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        capture?.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture?.onPause()
    }

    override fun onDestroy() {
        // The capture manager is released before the activity's own teardown.
        capture?.onDestroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // There is no enter animation (0), and the closing screen fades out.
        overridePendingTransition(0, R.anim.anim_alpha_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent)
        // 扫描二维码/条码回传
        if (resultCode == Activity.RESULT_OK) {
            if (result != null) {
                // A result with no text means nothing was read, so the scanner view resumes and
                // decoding restarts.
                if (result.contents == null) {
                    scanner?.resume()
                    capture?.decode()
                } else {
                    val content = result.contents

                    val type = onOPType()
                    when (type) {
                        "mark" -> {
                            // The scanned text goes back under the extra "string", and the
                            // activity closes through onBackPressed, so the fade-out still plays.
                            setResult(Activity.RESULT_OK, Intent().putExtra("string", content))
                            onBackPressed()
                        }
                        "none" -> {
                            // Any mode other than "mark" or "none" ignores the scanned text.
                            scanResult(content)
                        }
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        when (requestCode) {
            0 -> {
                // Request code 0 is handled as the camera request; a refusal, or no answer from an
                // interrupted request, only shows a toast and the camera stays off.
                if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {// Permission Granted
                    initCamera()
                } else {// Permission Denied
                    Tool_Utlis.showToast(resources.getString(R.string.o_tip_camera_perssion_is_refuse))
                }
            }

            else -> {
                // Other request codes go to the capture manager; before the camera starts it is
                // null and they are dropped.
                capture?.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * 扫描结果
     * @param result
     */
    private fun scanResult(result: String) {
        val bean = PublicDeviceAddDistinguish().getDeviceDistinguish(result)
        // Only the three device types are accepted. A null bean gives a null type and falls to error(),
        // so bean is non-null inside the matched branches.
        when (bean?.type) {
            ParamType.DeviceType24G -> {
                onResult(bean!!)
            }
            ParamType.DeviceTypeSingle -> {
                onResult(bean!!)
            }
            ParamType.DeviceTypeJaDeSafe -> {
                onResult(bean!!)
            }
            else -> {
                error()
            }
        }
    }

    // The same retry path as an empty scan, with a toast added to prompt another scan.
    private fun error() {
        Tool_Utlis.showToast(resources.getString(R.string.o_tip_again_scan))
        scanner?.resume()
        capture?.decode()
    }

    /**
     * 操作类型
     */
    abstract fun onOPType(): String

    /**
     * 手动操作
     */
    abstract fun onManual()

    /**
     * 加载页面
     */
    abstract fun onCreate()

    /**
     * 扫描结果
     */
    abstract fun onResult(deviceType: DeviceTypeBean)
}
