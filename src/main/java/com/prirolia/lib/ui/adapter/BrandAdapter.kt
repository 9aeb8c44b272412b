/*
 * Shows CodeBean items as rows that display each item's name, and passes a tap on a row's layout
 * to an optional listener along with the tapped view, the row position and the item. Assigning
 * datas replaces the list and redraws every row. Until a listener is set, taps are ignored.
 */
package com.prirolia.lib.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.prirolia.lib.R
import com.prirolia.lib.bean.CodeBean

class BrandAdapter : RecyclerView.Adapter<BrandAdapter.Holder>() {

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val txt_brand = itemView.findViewById(R.id.txt_brand) as TextView
        val layout = itemView.findViewById(R.id.layout) as LinearLayout

    }

    var listener : OnItemListener? = null
    interface OnItemListener {

        fun onClikItem(view : View?, position : Int, code : CodeBean)

    }

    /**
     * The setter stores the caller's list reference as it is. Later changes made to that same list
     * show only after another assignment or notify call.
     */
    var datas : List<CodeBean> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_air_brand, parent, false)
        return Holder(view)
    }


    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = datas[position]
        holder.txt_brand.text = data.name

        holder.layout.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                // The position and data captured when the row was bound are the ones reported, not
                // values looked up again at tap time.
                listener?.onClikItem(view, position, data)
            }

        })
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    /**
     * This has the same effect as assigning listener directly, and a later call replaces the
     * earlier listener.
     */
    fun setOnItemlistener(li : OnItemListener) {
        this.listener = li
    }


}
