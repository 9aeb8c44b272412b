/*
 * Builds a centred, content-sized tip dialog from the dialog_tip layout and lets callers fill in
 * its title and message, then either one confirm button or a cancel/confirm pair. onCreate must
 * run before the setters matter, because it loads the layout and looks up the views that every
 * setter writes to through safe calls. Button clicks report to a SimpleOnCallBackListener and then
 * dismiss the dialog, except in the two-button form when auto-dismiss is turned off.
 */
package com.prirolia.lib.ui.dialog

import android.content.Context
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prirolia.lib.R
import com.prirolia.lib.interfaces.SimpleOnCallBackListener
import com.prirolia.lib.screen.AutoDialog

/**
 * 通用 提示dialog
 */
class DialogWithTip constructor(context: Context) : AutoDialog(context, R.style.dialog_sence) {

    /**
     * These stay null until initView runs from onCreate, so a setter called earlier changes
     * nothing on screen.
     */
    private var txt_title: TextView? = null
    private var txt_message: TextView? = null
    private var txt_cancel: TextView? = null
    private var txt_confirm: TextView? = null
    private var view_line: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tip)
        // A dialog without a window throws NullPointerException here; otherwise its layout
        // attributes are set to wrap the content and sit in the centre.
        window?.let {
            val dlgp = window?.attributes
            dlgp?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            dlgp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dlgp?.gravity = Gravity.CENTER
        } ?: throw NullPointerException()
        initView()
    }

    private fun initView() {
        txt_title = findViewById(R.id.txt_title)
        txt_message = findViewById(R.id.txt_message)
        txt_cancel = findViewById(R.id.txt_cancel)
        txt_confirm = findViewById(R.id.txt_confirm)
        view_line = findViewById(R.id.view_line)
    }

    /**
     * 设置标题
     */
    fun setTitle(title: String, @ColorRes titleColor: Int = R.color.text_default_1) {
        txt_title?.text = title
        txt_title?.setTextColor(ContextCompat.getColor(context, titleColor))
    }

    fun setMessage(message: String = "", @ColorRes messageColor: Int = R.color.text_default_1) {
        txt_message?.text = message
        txt_message?.setTextColor(ContextCompat.getColor(context, messageColor))
    }

    /**
     * 设置message的内边距
     */
    fun setMessagePadding(left: Int, top: Int, right: Int, bottom: Int) {
        txt_message?.setPadding(left, top, right, bottom)
    }

    fun setMessageGravity(gravity: Int) {
        txt_message?.gravity = gravity
    }

    /**
     * Shorthand with no listener, so a confirm click only dismisses the dialog.
     */
    fun setTypeOne(confirm: String, @ColorRes confirmColor: Int = R.color.blue) {
        setTypeOne(confirm, confirmColor, null)
    }

    /**
     * 设置按钮
     */
    fun setTypeOne(confirm: String, @ColorRes confirmColor: Int = R.color.blue, listener: SimpleOnCallBackListener?) {
        txt_confirm?.text = confirm
        txt_confirm?.setOnClickListener {
            listener?.callBack()
            dismiss()
        }
        txt_confirm?.setTextColor(ContextCompat.getColor(context, confirmColor))
        // The single button fills the bottom, so it takes the rounded-bottom background while the
        // cancel button and divider are hidden.
        txt_confirm?.setBackgroundResource(R.drawable.selector_round_bottom_10_white_to_gray)

        txt_cancel?.visibility = View.GONE
        view_line?.visibility = View.GONE
    }

    /**
     * Uses the default text colour for cancel and blue for confirm.
     */
    fun setTypeTwo(cancel: String, confirm: String, listener: SimpleOnCallBackListener, isAutoDismiss: Boolean = true) {
        setTypeTwo(cancel, confirm, R.color.text_default_1, R.color.blue, listener, isAutoDismiss)
    }

    /**
     * 设置按钮
     */
    fun setTypeTwo(cancel: String, confirm: String, @ColorRes cancelColor: Int, @ColorRes confirmColor: Int, listener: SimpleOnCallBackListener, isAutoDismiss: Boolean = true) {
        txt_cancel?.setTextColor(ContextCompat.getColor(context, cancelColor))
        txt_cancel?.text = cancel
        txt_cancel?.setOnClickListener {
            // The listener tells the buttons apart by this argument: 0 for cancel, 1 for confirm.
            // With isAutoDismiss false the dialog stays open and closing it is left to the caller.
            listener.callBack(0)
            if (isAutoDismiss)
                dismiss()
        }
        txt_confirm?.setTextColor(ContextCompat.getColor(context, confirmColor))
        txt_confirm?.text = confirm
        txt_confirm?.setOnClickListener {
            listener.callBack(1)
            if (isAutoDismiss)
                dismiss()
        }
    }
}
