/*
 * Lists plain strings as titled rows. When a row is tapped, it tells the private listener the view
 * and position, then asks the RecyclerView to rebind every row. The listener can be set only
 * through setOnItemLisenter. With no listener set, a tap still causes the full redraw.
 */
package com.prirolia.lib.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.prirolia.lib.R

class SelectTypeAdapter() : RecyclerView.Adapter<SelectTypeAdapter.Holder>() {

    /**
     * Assigning a new list swaps the reference and redraws all rows, and the same happens for an
     * empty list.
     */
    var datas : List<String> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var layout = itemView.findViewById(R.id.layout) as RelativeLayout
        var txt_title = itemView.findViewById(R.id.txt_title) as TextView

    }

    interface OnItemListener {

        fun onCallBack(view: View, position: Int)

    }

    private var listener : OnItemListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_type, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val s = datas[position]
        holder.txt_title.text = s
        holder.layout.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                listener?.onCallBack(view, position)
                // This runs after the callback returns, so the rebind reads datas as the listener
                // left it.
                notifyDataSetChanged()
            }

        })

    }

    override fun getItemCount(): Int {
        return datas.size
    }

    fun setOnItemLisenter(listener : OnItemListener) {
        this.listener = listener
    }

}
