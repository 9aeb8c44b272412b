/*
 * Lists houses as two-line rows and reports row taps to an optional listener. The title joins
 * community, building and door number, and the second line joins province, city, district and
 * zone. Assigning datas stores the caller's list reference and redraws all rows, and a null list
 * counts as empty.
 */
package com.prirolia.om.fangzhizun.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prirolia.om.fangzhizun.R
import com.prirolia.om.fangzhizun.bean.HousesBean

class RoomsAdapter(val context: Context) : RecyclerView.Adapter<RoomsAdapter.Holder>() {

    /**
     * The list is kept as given rather than copied, so later changes the caller makes to it appear
     * only after the next redraw.
     */
    var datas: List<HousesBean>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_room, parent, false)
        return Holder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        // getItemCount returns 0 while datas is null, so this line runs only when the list is
        // non-null.
        val bean = datas?.get(position) as HousesBean
        // Inside these string templates a null field is rendered as the text "null".
        holder.tv_title.text = "${bean.hsAddCommunity} ${bean.hsAddBuilding} ${bean.hsAddDoorplateno}"
        holder.tv_address.text = "${bean.hsAddProvince} ${bean.hsAddCity} ${bean.hsAddDistrict} ${bean.hsAddZone}"
        holder.ll_root.setOnClickListener {
            // The listener is read when the row is tapped, so one set after binding still receives
            // the house.
            listener?.callBack(it,bean)
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var ll_root: ConstraintLayout = itemView.findViewById(R.id.ll_root)
        var tv_title: TextView = itemView.findViewById(R.id.tv_title)
        var tv_address: TextView = itemView.findViewById(R.id.tv_address)

    }

    override fun getItemCount(): Int {
        return if (datas == null) 0 else datas!!.size
    }

    var listener: OnItemListener? = null

    interface OnItemListener {
        fun callBack(view: View, data: HousesBean)
    }

}
