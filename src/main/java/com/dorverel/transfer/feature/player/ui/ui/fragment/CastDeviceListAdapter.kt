package com.dorverel.transfer.feature.player.ui.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.player.ui.R
import shared.app.core.feature.tvcast.model.CastDeviceInfo
import video.notification.listener.ItemClickListener

/** The cast devices by name, the connected one in the accent colour; a tap hands on the device. */
class CastDeviceListAdapter : RecyclerView.Adapter<CastDeviceListAdapter.Holder>() {

    private var devices: List<CastDeviceInfo> = emptyList()
    private var connected: CastDeviceInfo? = null
    private var listener: ItemClickListener<Any>? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setOnItemClickListener(listener: ItemClickListener<Any>) {
        this.listener = listener
    }

    fun setData(devices: List<CastDeviceInfo>, connected: CastDeviceInfo?) {
        this.devices = devices.toList()
        this.connected = connected
        notifyDataSetChanged()
    }

    override fun getItemCount() = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_cast_device, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val device = devices[position]
        (holder.itemView as TextView).apply {
            text = device.name
            setTextColor(ContextCompat.getColor(context,
                if (device.id == connected?.id) R.color.player_ui_colorPrimary else android.R.color.white))
        }
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition, device) }
    }
}
