package com.prirolia.lib.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.prirolia.lib.R
import com.prirolia.lib.interfaces.SimpleOnCallBackListener

class SelectOperationAdapter : RecyclerView.Adapter<SelectOperationAdapter.Holder>() {


    // Copies the given items into the existing list rather than replacing it
    var datas : MutableList<String> = ArrayList()
        set(value) {
            // Clearing and refilling keeps the adapter's own list instance, so later edits to the
            // caller's list never reach the adapter. The items are copied first, in case value is
            // that same list.
            val items = value.toList()
            field.clear()
            field.addAll(items)
            notifyDataSetChanged()
        }

    var listener : SimpleOnCallBackListener? = null

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = datas[position]
        holder.txt.text = data

        holder.layout.setOnClickListener(object : View.OnClickListener{

            override fun onClick(view : View) {
                // Text and position are fixed when the row is bound; the setter's full refresh
                // rebinds them with current values.
                listener?.callBack(data, position)
            }

        })


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectOperationAdapter.Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_operation, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var txt = itemView.findViewById(R.id.txt) as TextView

        var layout = itemView.findViewById(R.id.layout) as RelativeLayout

    }

    fun setOnItemListener( li : SimpleOnCallBackListener) {
        this.listener = li
    }


}
