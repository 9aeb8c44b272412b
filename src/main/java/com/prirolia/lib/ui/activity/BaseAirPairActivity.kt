/*
 * Runs an air-conditioner matching screen that steps through the code list of a chosen brand, one
 * code at a time, and leaves the sending of each test command to subclasses through the abstract
 * hooks. A brand is picked on a separate screen whose result fills the code list, its size and the
 * current index. Buttons then step backward, step forward, or start a timed run that advances
 * every three seconds. All delayed work shares one handler, and any step cancels what is pending
 * there. getState builds the hex state string for a device type, code, power flag, temperature and
 * code type.
 */
package com.prirolia.lib.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.prirolia.lib.R
import com.prirolia.lib.bean.CodeBean
import com.prirolia.lib.ui.BaseActivity
import com.prirolia.lib.ui.activity.model.AirPairModel
import com.prirolia.lib.utils.Tool_TypeTranslated
import com.prirolia.lib.utils.Tool_Utlis
import java.io.Serializable

/**
 * 空调匹配
 */
abstract class BaseAirPairActivity : BaseActivity(), AirPairModel.OnCurrentPairListener {

    /**
     * Created on first use through pairModel; this activity registers with it in initData and
     * passes its code list to the brand screen.
     */
    private var airPairModel: AirPairModel? = null
    /**
     * Codes of the selected brand; while null, every button except save shows a toast and does
     * nothing.
     */
    private var brandMathCode: IntArray? = null
    private var isStart = false
    /**
     * Length of brandMathCode, set together with it in onActivityResult.
     */
    private var size: Int = 0
    /**
     * Index into brandMathCode of the code last tried; -1 means none yet, so forward stepping
     * starts at index 0.
     */
    private var currentProgress = -1
    /**
     * Built on the thread running the activity, so the timed steps and delayed sends run on the UI
     * thread and can touch views.
     */
    private val handler = Handler()
    private val pairModel: AirPairModel?
        get() {
            if (airPairModel == null)
                airPairModel = AirPairModel()
            return airPairModel
        }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before the subclass hook so that it can find views, and the subclass's
        // onCreate runs before initData asks it for onType.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_air_pair)
        onCreate()
        initView()
        initData()
    }

    private fun initData() {
        // onType lets each subclass choose the device type the model works with.
        pairModel?.setCurrentStateListener(onType(), this)
    }

    private fun initView() {
        initTitle("空调匹配")
    }


    override fun onClick(view: View, id: Int) {
        when (id) {
            R.id.layout_brand    -> {
                val intent = Intent(this@BaseAirPairActivity, AirSelectBrandActivity::class.java)
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent.putExtra("codeList", pairModel?.codeList as Serializable?), 1)
            }
            R.id.btn_pair_up     -> {
                if (checkDataIsNull()) return

                // A manual step ends any timed run and clears its pending tick before moving the
                // index.
                if (isStart) {
                    isStart = false
                    setSwitch(isStart)
                }
                removeHandlerRun()
                mathPre()
            }
            R.id.btn_pair_down   -> {
                if (checkDataIsNull()) return

                if (isStart) {
                    isStart = false
                    setSwitch(isStart)
                }
                removeHandlerRun()
                mathPost()
            }
            R.id.btn_start_stop  -> {
                if (checkDataIsNull()) return

                removeHandlerRun()
                // Pending work is cleared first, so pressing during a run stops it; otherwise the
                // run restarts from the first code. With size 3, codes at index 0, 1 and 2 are
                // sent at 3, 6 and 9 seconds, and the tick at 12 seconds ends the run and resets
                // the button.
                if (isStart) {
                    isStart = false
                } else {
                    isStart = true
                    currentProgress = -1
                    handler?.postDelayed(object : Runnable {
                        override
                        fun run() {
                            if (currentProgress < size - 1) {
                                currentProgress++
                                math(false)
                                handler?.postDelayed(this, 3000)
                            } else {
                                removeHandlerRun()
                                isStart = false
                                setSwitch(isStart)
                            }
                        }
                    }, 3000)
                }
                setSwitch(isStart)
            }
            R.id.btn_switch      -> {
                // The index must point at a code, because get(-1) on the array would throw.
                if (checkDataIsNull() || currentProgress == -1) return

                onTestMathSwitch(brandMathCode?.get(currentProgress) ?: 0)
            }
            R.id.btn_temp_plus   -> {
                if (checkDataIsNull() || currentProgress == -1) return

                onTestMathTempPlus(brandMathCode?.get(currentProgress) ?: 0)
            }
            R.id.btn_temp_reduce -> {
                if (checkDataIsNull() || currentProgress == -1) return

                onTestMathTempReduce(brandMathCode?.get(currentProgress) ?: 0)
            }
            R.id.btn_save        -> {
                onSave()
            }
        }
    }

    /**
     * Steps forward unless at the last code; from -1 it moves to index 0.
     */
    private fun mathPost() {
        if (currentProgress < size - 1) {
            currentProgress++
            math(true)
        }
    }

    /**
     * Steps back unless at index 0 or below, so there is no wrap-around and nothing to do before
     * the first step.
     */
    private fun mathPre() {
        if (currentProgress > 0) {
            currentProgress--
            math(true)
        }
    }

    /**
     * Manual steps wait 500 ms and cancel the earlier pending send, so several quick taps send
     * only the code finally reached.
     */
    private fun math(isClick: Boolean) {
        showMathProgress()
        if (isClick) {
            removeHandlerRun()
            handler?.postDelayed(object : Runnable {
                override
                fun run() {
                    onTestMathSwitch(brandMathCode?.get(currentProgress) ?: 0)
                }
            }, 500)
        } else {
            onTestMathSwitch(brandMathCode?.get(currentProgress) ?: 0)
        }
    }

    /**
     * Returns true and shows a toast when no brand has been chosen.
     */
    private fun checkDataIsNull(): Boolean {
        if (brandMathCode == null) {
            Tool_Utlis.showToast("请选择空调品牌")
            return true
        }
        return false
    }

    private fun removeHandlerRun() {
        handler?.removeCallbacksAndMessages(null)
    }

    override
    fun onDestroy() {
        super.onDestroy()
        // Pending ticks and delayed sends would otherwise keep firing after the screen is gone.
        removeHandlerRun()
    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 1) {
            // The new code list and its size replace the previous brand's, and stepping starts
            // again before its first code.
            val bean = data?.getSerializableExtra("code") as CodeBean
            // size must match the new array so that the bounds checks in stepping and the timed
            // run stay valid.
            size = bean.codes.size
            brandMathCode = bean.codes
            currentProgress = -1
            initTitle("空调匹配")
            findViewById<TextView>(R.id.txt_brand_name).text = bean.name
        }
    }

    /**
     * The start/stop button's text and selected state follow isStart.
     */
    private fun setSwitch(on: Boolean) {
        if (on) {
            findViewById<Button>(R.id.btn_start_stop).text = "停止"
            findViewById<Button>(R.id.btn_start_stop).isSelected = true
        } else {
            findViewById<Button>(R.id.btn_start_stop).text = "开始"
            findViewById<Button>(R.id.btn_start_stop).isSelected = false
        }
    }

    private fun showMathProgress() {
        if (brandMathCode != null) {
            // Progress is shown one-based, so index 0 of 5 shows as 1/5 with the code at that
            // index.
            initTitle("进度:" + (currentProgress + 1) + "/" + size + "  匹配码:" + brandMathCode!![currentProgress])
        }
    }

    override fun onShowLoading() {
        // Wrapped for the UI thread, so the model may call these from a background thread.
        Tool_Utlis.runOnUIThread {
            Tool_Utlis.showLoading(this@BaseAirPairActivity, "加载中")
        }
    }

    override fun onHideLoading() {
        Tool_Utlis.runOnUIThread {
            Tool_Utlis.hideLoading(this@BaseAirPairActivity)
        }
    }

    override fun onCodeIsNull() {
        Tool_Utlis.showToast("请选择空调品牌")
    }

    /**
     * Returns an empty string for any type other than 10, 5 or 42. Types 10 and 5 build the same
     * fields, and type 10 adds a run of zero characters at the end.
     */
    protected fun getState(type: Int, code: Int, isOn: Boolean, temp: Int, codeType: Int): String {
        val sb = StringBuilder()
        when (type) {
            10 -> {
                sb.append("00")
                // The two-byte code is written low byte first: a group of "012c" becomes "2c01".
                val group = Tool_TypeTranslated.decimal2hex(code, 4)
                sb.append(group.substring(2, 4))
                sb.append(group.substring(0, 2))
                sb.append("01")
                // Temperature is sent as an offset from 16, so 26 is written as 10 in two hex
                // digits.
                val temp2 = Tool_TypeTranslated.decimal2hex(temp - 16, 2)//温度
                sb.append(temp2)
                sb.append("00")
                sb.append("00")
                sb.append("01")
                sb.append("00")
                sb.append("00")
                sb.append("00")
                sb.append("00")

                // Maps codeType 1 to 7 onto a fixed byte; any other value falls back to the same
                // byte as 1.
                when (codeType) {
                    1    -> {
                        sb.append("00")
                    }
                    2    -> {
                        sb.append("03")
                    }
                    3    -> {
                        sb.append("04")
                    }
                    4    -> {
                        sb.append("01")
                    }
                    5    -> {
                        sb.append("02")
                    }
                    6    -> {
                        sb.append("05")
                    }
                    7    -> {
                        sb.append("06")
                    }
                    else -> {
                        sb.append("00")
                    }
                }

                // The power flag picks one of two bytes that differ only in the lowest bit.
                if (isOn) {
                    sb.append("21")
                } else {
                    sb.append("20")
                }

                sb.append("00")
                sb.append("00")
                sb.append("00")
                sb.append("0000000000000000000000")

            }
            5  -> {
                sb.append("00")
                val group = Tool_TypeTranslated.decimal2hex(code, 4)
                sb.append(group.substring(2, 4))
                sb.append(group.substring(0, 2))
                sb.append("01")
                val temp2 = Tool_TypeTranslated.decimal2hex(temp - 16, 2)//温度
                sb.append(temp2)
                sb.append("00")
                sb.append("00")
                sb.append("01")
                sb.append("00")
                sb.append("00")
                sb.append("00")
                sb.append("00")

                when (codeType) {
                    1    -> {
                        sb.append("00")
                    }
                    2    -> {
                        sb.append("03")
                    }
                    3    -> {
                        sb.append("04")
                    }
                    4    -> {
                        sb.append("01")
                    }
                    5    -> {
                        sb.append("02")
                    }
                    6    -> {
                        sb.append("05")
                    }
                    7    -> {
                        sb.append("06")
                    }
                    else -> {
                        sb.append("00")
                    }
                }

                if (isOn) {
                    sb.append("21")
                } else {
                    sb.append("20")
                }

                sb.append("00")
                sb.append("00")
                sb.append("00")
            }
            42 -> {
                sb.append("0001")

                sb.append("69")
                val hexstr: String
                var wbx: String
                // Integer.toHexString gives lowercase hex without leading zeros, so it is padded
                // to four characters before the bytes are swapped; code 300 gives "12c", then
                // "012c", then "2c01".
                hexstr = Integer.toHexString(code)
                val sbx = StringBuffer()
                if (hexstr.length == 1) {
                    sbx.append("000")
                    sbx.append(hexstr)
                } else if (hexstr.length == 2) {
                    sbx.append("00")
                    sbx.append(hexstr)
                } else if (hexstr.length == 3) {
                    sbx.append("0")
                    sbx.append(hexstr)
                } else {
                    sbx.append(hexstr)
                }
                // low byte first, then high byte
                wbx = sbx.substring(2, 4) + sbx.substring(0, 2)
                sb.append(wbx)

                // Unlike types 10 and 5, codeType 7 maps to "08", and any value outside 2 to 7
                // maps to "01".
                when (codeType) {
                    2    -> {
                        sb.append("02")
                    }
                    3    -> {
                        sb.append("03")
                    }
                    4    -> {
                        sb.append("04")
                    }
                    5    -> {
                        sb.append("05")
                    }
                    6    -> {
                        sb.append("06")
                    }
                    7    -> {
                        sb.append("08")
                    }
                    else -> {
                        sb.append("01")
                    }
                }
                // One byte built as eight binary characters: four bits of temperature offset, one
                // power bit, then "001". For 26 with power on that is 1010, 1, 001, i.e. 10101001.
                var wbb = StringBuffer("00000000")
                wbb.replace(0, 4, Tool_TypeTranslated.decimal2binaryString(temp - 16, 4))
                if (isOn) {
                    wbb.replace(4, 5, "1")
                } else {
                    wbb.replace(4, 5, "0")
                }
                wbb.replace(5, 8, "001")
                sb.append(Tool_TypeTranslated.binaryString2hexString(wbb.toString()))

                // The second byte works out to 00000100, since the replaced ranges only set one
                // bit.
                wbb = StringBuffer("00000000")
                wbb.replace(2, 6, "0001")
                wbb.replace(6, 8, "00")
                sb.append(Tool_TypeTranslated.binaryString2hexString(wbb.toString()))

                sb.append("00")
                sb.append("00000000")
                sb.append("0000")
                sb.append("0000")
                sb.append("0000")
                sb.append("00")
                // Integer.toHexString of these two constants gives the two-character strings "23"
                // and "50".
                sb.append(Integer.toHexString(0x23))
                sb.append(Integer.toHexString(0x50))
                sb.append("01")
                sb.append("0000")
            }
        }

        return sb.toString()
    }


    abstract fun onCreate()

    abstract fun onTestMathSwitch(code: Int)

    abstract fun onTestMathTempPlus(code: Int)

    abstract fun onTestMathTempReduce(code: Int)

    abstract fun onSave()

    abstract fun onType(): Int
}
