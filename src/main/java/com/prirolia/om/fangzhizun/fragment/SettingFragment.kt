/*
 * Settings screen with five tappable rows. The fragment registers itself as the click listener for
 * each row and picks an action by view id. Two rows open GuideConfigGateWayActivity with
 * configType "GateWay" and ConfigMode 1 or 0, the scan row opens ScanCodeActivity with OPType
 * "none", and the exit row shows a two-button confirmation dialog. The fragment keeps no state
 * apart from its view.
 */
package com.prirolia.om.fangzhizun.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.prirolia.lib.interfaces.SimpleOnCallBackListener
import com.prirolia.lib.screen.AutoFragment
import com.prirolia.lib.ui.dialog.DialogWithTip
import com.prirolia.lib.utils.Tool_Utlis
import com.prirolia.om.fangzhizun.R
import com.prirolia.om.fangzhizun.ui.GuideConfigGateWayActivity
import com.prirolia.om.fangzhizun.ui.ScanCodeActivity

/**
 * Implementing View.OnClickListener lets one onClick serve every row instead of one lambda per
 * row.
 */
class SettingFragment :AutoFragment(),View.OnClickListener{
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setting,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView(){
        // Each row passes the fragment itself, so all taps are routed through onClick below.
        requireView().findViewById<RelativeLayout>(R.id.layout_config_device).setOnClickListener(this) // 配网
        requireView().findViewById<RelativeLayout>(R.id.layout_onekey).setOnClickListener(this) // 一键配网
        requireView().findViewById<RelativeLayout>(R.id.layout_ap).setOnClickListener(this) // AP配网
        requireView().findViewById<RelativeLayout>(R.id.layout_scan).setOnClickListener(this) // 扫一扫
        requireView().findViewById<RelativeLayout>(R.id.layout_exit).setOnClickListener(this) // 退出登录
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when(v?.id){
            com.prirolia.om.currency.R.id.layout_config_device -> { // 配网
            }
            com.prirolia.om.currency.R.id.layout_onekey -> { // 一键配网
                // This branch and the AP branch differ only in ConfigMode, 1 here and 0 there.
                startActivity(
                    Intent(activity,GuideConfigGateWayActivity::class.java)
                        .putExtra("ConfigMode",1)
                        .putExtra("configType", "GateWay"))
            }
            com.prirolia.om.currency.R.id.layout_ap -> { // AP配网
                startActivity(
                    Intent(activity,GuideConfigGateWayActivity::class.java)
                        .putExtra("ConfigMode",0)
                        .putExtra("configType", "GateWay"))
            }
            com.prirolia.om.currency.R.id.layout_scan -> { // 扫描二维码
                startActivity(
                    Intent(activity, ScanCodeActivity::class.java)
                        .putExtra("OPType","none"))
            }
            com.prirolia.om.currency.R.id.layout_exit -> { // 退出登录账号
                // activity!! throws if the fragment has been detached before the tap is handled.
                val dialog = DialogWithTip(this.activity!!)
                // The message and buttons are set after show(), on the dialog that is already
                // visible.
                dialog.show()
                // The text comes from the resources of Tool_Utlis.context rather than from the
                // fragment's own context.
                dialog.setMessage(Tool_Utlis.context.resources.getString(R.string.o_tip_is_exit_this_account_number))
                dialog.setTypeTwo(
                    Tool_Utlis.context.resources.getString(R.string.o_cancel),
                    Tool_Utlis.context.resources.getString(R.string.o_confirm),
                    object : SimpleOnCallBackListener(){
                        override fun callBack(index: Int) {
                        }
                    })
            }
        }
    }
}
