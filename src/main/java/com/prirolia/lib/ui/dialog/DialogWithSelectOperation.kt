/*
 * Shows a full-width dialog anchored to the bottom, with a title and a list of string options
 * backed by SelectOperationAdapter. Tapping an item passes its text and position to the caller's
 * listener through both callBack overloads and then closes the dialog. The cancel area closes the
 * dialog without any callback. show and dismiss also start slide-up and slide-down animations on
 * the inner layout.
 */
package com.prirolia.lib.ui.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.prirolia.lib.R
import com.prirolia.lib.interfaces.SimpleOnCallBackListener
import com.prirolia.lib.screen.AutoDialog
import com.prirolia.lib.ui.adapter.SelectOperationAdapter

class DialogWithSelectOperation(context: Context, private val title: String, private var datas: List<String>, callBackListener: SimpleOnCallBackListener): AutoDialog(context, R.style.dialog_sence), View.OnClickListener{

    private val listener: SimpleOnCallBackListener? = callBackListener

    private var layout_cancel: RelativeLayout? = null
    private var recyclerView: RecyclerView? = null
    private var layout: LinearLayout? = null
    private var txt_title: TextView?= null

    private var adapter: SelectOperationAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_operation)

        val window = window!!
        val attributes = window.attributes
        attributes?.width = LinearLayout.LayoutParams.MATCH_PARENT
        attributes?.height = LinearLayout.LayoutParams.WRAP_CONTENT
        attributes?.gravity = Gravity.BOTTOM
        // The changed attributes are assigned back to the window so that the full width, wrap
        // height and bottom gravity take effect.
        window.attributes = attributes

        initView()
    }

    private fun initView(){
        layout = findViewById<LinearLayout>(R.id.layout)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        layout_cancel = findViewById<RelativeLayout>(R.id.layout_cancel)
        txt_title = findViewById<TextView>(R.id.txt_title)

        txt_title?.text = title
        layout_cancel?.setOnClickListener(this)
        adapter = SelectOperationAdapter()
        // The text-and-position overload runs first and the position-only overload runs second,
        // and the dialog is dismissed after both return.
        adapter?.setOnItemListener(object: SimpleOnCallBackListener(){
            override fun callBack(str: String, pos: Int) {
                listener?.callBack(str, pos)
                listener?.callBack(pos)
                dismiss()
            }
        })
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = this.adapter
       // toMutableList gives the adapter a new list, so the adapter does not share the caller's
       // list object.
       adapter?.datas = (this.datas.toMutableList())
    }

    /**
     * This listener is registered only on the cancel area, so clicks from any other id fall
     * through and do nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.layout_cancel ->{dismiss()}
        }
    }

    /**
     * show() runs onCreate on first use, so layout is bound only after super.show(). Calling the
     * animation before it would find a null view.
     */
    override fun show() {
        super.show()
        layout?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_translate_up))
    }

    override fun dismiss() {
        super.dismiss()
        layout?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_translate_down))
    }
}
