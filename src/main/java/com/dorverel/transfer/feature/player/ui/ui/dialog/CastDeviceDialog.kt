/*
 * Lists the cast devices known to the shared device controller in a dialog half the screen high,
 * and connects to the one the user picks. The device list and the connected device are read once
 * in initView. Taps go through the adapter's item listener, which compares ids with the connected
 * device before connecting. Call setFrom before show so the connection is reported with the
 * caller's from value.
 */
package com.dorverel.transfer.feature.player.ui.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.player.ui.R
import com.dorverel.transfer.feature.player.base.dialog.BaseBottomDialog
import com.dorverel.transfer.feature.player.ui.ui.fragment.CastDeviceListAdapter
import com.dorverel.transfer.feature.tvcast.CastDeviceController
import video.notification.listener.ItemClickListener
import shared.app.core.feature.tvcast.model.CastDeviceInfo
import app.player.media.util.getScreenHeight

class CastDeviceDialog(context: Context) : BaseBottomDialog(context) {

    val mediaRouterListAdapter = CastDeviceListAdapter()
    private var from: String = ""


    /**
     * Null becomes an empty string; returns this so it can be chained with show().
     */
    fun setFrom(from: String?): CastDeviceDialog {
        this.from = from ?: ""
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_cast_device
    }

    override fun getHeight(): Int {
        return context.getScreenHeight() / 2
    }

    override fun getBackgroundColor(): Int {
        return Color.parseColor("#f8292929")
    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            dismiss()
        }
        mediaRouterListAdapter.setOnItemClickListener(object : ItemClickListener<Any> {
            override fun onItemClick(v: View, position: Int, item: Any) {
                // Items must be CastDeviceInfo; anything else throws ClassCastException.
                val selected = item as CastDeviceInfo
                val connected = CastDeviceController.get().connectedDevice
                // Connects when no device is connected or a different one is picked.
                // Picking the current device just closes
                // the list.
                if (connected == null || connected.id != selected.id) {
                    CastDeviceController.get().connectedDevice(selected, true, from)
                }
                dismiss()
            }
        })
    }

    /**
     * setData is called only here, so the list shows the devices known when the dialog opened.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val allDevices = CastDeviceController.get().castDeviceList
        mediaRouterListAdapter.setData(allDevices, CastDeviceController.get().connectedDevice)
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.adapter = mediaRouterListAdapter
    }

}
