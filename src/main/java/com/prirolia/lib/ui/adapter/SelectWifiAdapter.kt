/*
 * Lists Wi-Fi scan results by their SSID, and hands a tapped row's view, position and ScanResult
 * to an optional listener. Assigning datas replaces the list and notifies the RecyclerView, so
 * every row is rebound from the new results. With no listener set, taps are ignored.
 */
package com.prirolia.lib.ui.adapter

import android.net.wifi.ScanResult
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.prirolia.lib.R

class SelectWifiAdapter : RecyclerView.Adapter<SelectWifiAdapter.Holder>() {

    var datas : List<ScanResult> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    interface OnItemListener {

        fun onClikItem(view : View?, position : Int, value : ScanResult)

    }

    var listener : OnItemListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_wifi, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = datas[position]
        holder.txt.text = data.SSID
        holder.layout.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {

                // The ScanResult passed here is the one read at bind time, so the listener gets
                // the same object whose SSID the row shows.
                listener?.onClikItem(view, position, data)

            }

        })

    }

    override fun getItemCount(): Int {
        return datas.size
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val layout = itemView.findViewById(R.id.layout) as RelativeLayout
        val txt = itemView.findViewById(R.id.txt) as TextView

    }

    /**
     * Because listener is also public, this is equivalent to assigning it, and each call replaces
     * the previous listener.
     */
    fun setOnItemListener(li : OnItemListener) {

        this.listener = li
    }


}
