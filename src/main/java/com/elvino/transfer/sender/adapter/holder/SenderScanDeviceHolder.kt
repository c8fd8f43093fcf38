/*
 * Binds one scanned device to a list row, showing its name and an icon, and reports clicks with
 * the row position and the device last bound.
 */
package com.elvino.transfer.sender.adapter.holder

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoaderProvider
import com.elvino.transfer.listener.OnItemClickListener
import com.dorverel.share.transfer.R
import com.elvino.transfer.model.BluetoothDeviceWrapper
import com.elvino.transfer.ext.setClickListener as setClickAction
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_sender_device_scan.view.*

@SuppressLint("MissingPermission")
class SenderScanDeviceHolder(
    itemView: View,
    onItemClickListener: OnItemClickListener<BluetoothDeviceWrapper>? = null
) : RecyclerView.ViewHolder(itemView), LayoutContainer {

    override val containerView: View
        get() = itemView

    private lateinit var bluetoothDeviceWrapper: BluetoothDeviceWrapper


    // Attached once per holder and only when a listener is given; it reads the field at click
    // time, so it reports the device from the latest bind, which must run before any click.
    init {
        onItemClickListener?.also {
            itemView.setClickAction { view ->
                onItemClickListener.onItemClick(view, adapterPosition, bluetoothDeviceWrapper)
            }
        }
    }


    fun bind(bean: BluetoothDeviceWrapper) {
        bluetoothDeviceWrapper = bean
        // 昵称
        containerView.scanDeviceTv.text = bean.deviceName

        // 图标
        val deviceLogo = when (bean.deviceLogoRes) {
            // Codes 66 to 70 each pick their own icon; any other value falls back to the default
            // icon.
            66 -> R.mipmap.ic_device_huawei_select
            67 -> R.mipmap.ic_device_xiaomi_select
            68 -> R.mipmap.ic_device_oppo_select
            69 -> R.mipmap.ic_device_vivo_select
            70 -> R.mipmap.ic_device_samsung_select
            else -> R.mipmap.ic_device_default_select
        }
        ImageLoaderProvider.get().load(containerView.scanDeviceIv, deviceLogo)
    }
}
