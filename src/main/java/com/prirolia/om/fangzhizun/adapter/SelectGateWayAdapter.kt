/*
 * Shows devices as single-line choice rows, each labelled with the device's name, and passes the
 * tapped device to an OnDeviceListener. Assigning datas replaces the adapter-owned list with a
 * copy and redraws all rows. setOnItemListener and the public listener property set the same
 * callback, and it is read at tap time, so nothing is reported while it is null.
 */
package com.prirolia.om.fangzhizun.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.prirolia.om.fangzhizun.R
import com.prirolia.om.fangzhizun.bean.DeviceBean
import com.prirolia.om.fangzhizun.interfaces.OnDeviceListener

class SelectGateWayAdapter : RecyclerView.Adapter<SelectGateWayAdapter.Holder>() {
    private val dataList = mutableListOf<DeviceBean>()

    var datas: List<DeviceBean>
        get() = dataList
        set(value) {
            // The copy is taken first so that reassigning the list the getter returned does not
            // clear it before it is copied back.
            val items = value.toList()
            dataList.clear()
            dataList.addAll(items)
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_operation, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val device = datas[position]
        holder.txt.text = device.devSpare1.name
        holder.layout.setOnClickListener {
            listener?.onDevice(device)
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txt: TextView = itemView.findViewById(R.id.txt)
        var layout: RelativeLayout = itemView.findViewById(R.id.layout)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    var listener: OnDeviceListener? = null

    fun setOnItemListener(li: OnDeviceListener) {
        listener = li
    }

}
