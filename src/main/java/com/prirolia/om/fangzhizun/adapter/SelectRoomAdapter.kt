/*
 * Shows houses as single-line choice rows, reusing the item_select_operation layout, and passes
 * the tapped house to an OnHousesListener. Each row is labelled with community, building and door
 * number. Every datas assignment copies the items into an adapter-owned list and redraws all rows.
 * The listener is read when a row is tapped, so it can be set through setOnItemListener or the
 * property at any time.
 */
package com.prirolia.om.fangzhizun.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.prirolia.om.fangzhizun.R
import com.prirolia.om.fangzhizun.bean.HousesBean
import com.prirolia.om.fangzhizun.interfaces.OnHousesListener

class SelectRoomAdapter : RecyclerView.Adapter<SelectRoomAdapter.Holder>() {
    private val dataList = mutableListOf<HousesBean>()

    var datas: List<HousesBean>
        get() = dataList
        set(value) {
            // Copying first keeps datas = datas working, because the getter returns dataList
            // itself and clearing it would otherwise empty the source.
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
        val house = datas[position]
        // A null field shows up in this label as the text "null".
        holder.txt.text = "${house.hsAddCommunity} ${house.hsAddBuilding} ${house.hsAddDoorplateno}"
        holder.layout.setOnClickListener {
            listener?.onHouse(house)
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txt: TextView = itemView.findViewById(R.id.txt)
        var layout: RelativeLayout = itemView.findViewById(R.id.layout)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    var listener: OnHousesListener? = null

    fun setOnItemListener(li: OnHousesListener) {
        listener = li
    }

}
