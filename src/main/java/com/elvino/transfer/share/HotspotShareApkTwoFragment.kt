package com.elvino.transfer.share

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dorverel.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.qrcode.viewmodel.QRCodeViewModel
import kotlinx.coroutines.launch
import player.cast.LocalMediaServer
import java.net.NetworkInterface

/**
 * The APK share's step two (action_hotspot_share_apk_one_to_two): the other phone, joined to this
 * phone's hotspot in step one, opens the shown address (or scans its QR code) in its browser and
 * downloads this app's APK, which the app's own LocalMediaServer serves.
 */
class HotspotShareApkTwoFragment : BaseFragment(R.layout.frag_hotspot_share_apk_two) {

    private val inviteInstallViewModel by lazy { ViewModelProvider(requireActivity()).get(InviteInstallViewModel::class.java) }

    override fun getNavigateId(): Int = R.id.hotspotShareApkTwoFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.backIv).setOnClickListener { onBackPressed() }
        val qrCodeViewModel = ViewModelProvider(this).get(QRCodeViewModel::class.java)
        qrCodeViewModel.qrCodeBitmapLiveData.safeObserve(viewLifecycleOwner) {
            view.findViewById<ImageView>(R.id.qrCodeIv).setImageBitmap(it)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val apk = inviteInstallViewModel.getBluetoothShareApkFile("hotspot")
            val url = LocalMediaServer.url(apk.path)
            val address = hotspotAddress()?.let { url.replaceFirst(Regex("//[^:/]+"), "//$it") } ?: url
            view.findViewById<TextView>(R.id.addressTv).text = address
            qrCodeViewModel.encodeQRCode(address)
        }
    }

    /**
     * This phone's address on its hotspot, found as the receive page finds it: a site-local
     * address, the hotspot's 192.168.43 network first; null if there is none.
     */
    private fun hotspotAddress(): String? {
        val addresses = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }.filter { it.isSiteLocalAddress }.mapNotNull { it.hostAddress }
        return addresses.firstOrNull { it.startsWith("192.168.43") } ?: addresses.lastOrNull()
    }
}
