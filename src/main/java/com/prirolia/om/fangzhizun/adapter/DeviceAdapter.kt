/*
 * Shows a list of devices in a RecyclerView and reports taps and long presses on each row to
 * optional callbacks. Callers assign datas, which copies the items into the adapter's own list and
 * redraws every row. onBindViewHolder then fills an item_device row from the device's devSpare1
 * fields and attaches both click handlers. Each handler reads its listener only when the row is
 * pressed, so listeners can be set before or after the list is filled, and a null listener makes
 * the press do nothing.
 */
package com.prirolia.om.fangzhizun.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.prirolia.lib.utils.DeviceIconUtil
import com.prirolia.om.fangzhizun.R
import com.prirolia.om.fangzhizun.bean.DeviceBean

class DeviceAdapter : RecyclerView.Adapter<DeviceAdapter.Holder>() {

    private val dataList = mutableListOf<DeviceBean>()

    var datas: List<DeviceBean>
        get() = dataList
        set(value) {
            // The copy comes first because the getter returns dataList itself: datas = datas would
            // otherwise clear the source before addAll and leave the list empty.
            val items = value.toList()
            dataList.clear()
            dataList.addAll(items)
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false)
        return Holder(view)
    }


    override fun onBindViewHolder(holder: Holder, position: Int) {
        val device = datas[position]
        // The icon is picked by DeviceIconUtil from the device's serial number and type.
        holder.img_icon.setImageResource(DeviceIconUtil.icon(device.devSpare1.sn, device.devSpare1.type, 0,true))
        // A null name shows a fixed fallback title, while a null place or serial number leaves its
        // view blank.
        holder.txt_title.text = device.devSpare1.name ?: "未知设备"
        holder.txt_state.text = device.devSpare1.place ?: ""
        holder.txt_sn.text = device.devSpare1.sn ?: ""
        holder.layout.setOnClickListener {
            listener?.callBack(it, device)
        }
        holder.layout.setOnLongClickListener {
            longListener?.callBack(it, device)
            // Returning true consumes the long press, so the row's plain click handler does not
            // also fire afterwards.
            true
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img_icon: ImageView = itemView.findViewById(com.prirolia.lib.R.id.img_icon)
        var txt_title: TextView = itemView.findViewById(R.id.txt_title)
        var txt_state: TextView = itemView.findViewById(R.id.txt_state)
        var txt_sn: TextView = itemView.findViewById(com.prirolia.om.currency.R.id.txt_sn)
        var layout: LinearLayout = itemView.findViewById(R.id.layout)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    var listener: OnItemListener? = null

    interface OnItemListener {
        fun callBack(view: View, data: DeviceBean)
    }

    var longListener: OnItemLongListener? = null

    interface OnItemLongListener {
        fun callBack(view: View, data: DeviceBean)
    }

}
