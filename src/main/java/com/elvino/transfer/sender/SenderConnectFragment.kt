/*
 * Connects the sender to the receiver's hotspot in one of two ways, chosen by the "type" argument.
 * It either uses the Wi-Fi name and password already held in the Activity's SenderViewModel, or
 * reads them from the receiver's GATT characteristic before joining. The GATT callbacks run off
 * the main thread, so they post their results through mainHandler, and each posted task checks
 * that the view still exists. ConnectTransferHelper then reports discovery, failure or timeout to
 * the listeners set in onViewCreated, and any failure shows the retry button. onDestroyView closes
 * the GATT client and stops the helper.
 */
package com.elvino.transfer.sender

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.hotspot.ServiceUuids
import app.hotspot.WifiConnectHelper
import app.nav.gatt.GattServerWrapper
import com.dorverel.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.helper.ConnectTransferHelper
import com.elvino.transfer.sender.dialog.ManuallyWifiContentFragment
import com.elvino.transfer.sender.viewmodel.SenderViewModel
import e.t.b.j.a_2 as ConnectionErrorCode

/**
 * The sender's connect page (action_sender_scan_to_connect, type "qrcode" or "bluetooth"): joins
 * the receiver's hotspot with the name and password from its QR code, or read over Bluetooth LE
 * from its GATT server; once the session finds the receiver there, goes on to the transfer page.
 */
class SenderConnectFragment : BaseFragment(R.layout.frag_sender_connect) {

    /**
     * Activity-scoped, so it holds the QR result or Bluetooth device that the scan page stored
     * before navigating here.
     */
    private val senderViewModel by lazy { ViewModelProvider(requireActivity()).get(SenderViewModel::class.java) }
    private val connectTransferHelper = ConnectTransferHelper(this)
    /**
     * Bluetooth callbacks arrive on a binder thread, and all UI changes from them are posted
     * through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * At most one GATT client is kept: readCredentials closes the previous one before opening
     * another, and onDestroyView closes it.
     */
    private var gatt: BluetoothGatt? = null
    /**
     * Stays empty until join runs, and showManualConnect returns early while it is blank, so a
     * Bluetooth failure before the credentials are read opens no dialog.
     */
    private var wifiName = ""
    private var wifiPwd = ""

    override fun getNavigateId(): Int = R.id.senderConnectFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        connectTransferHelper.callback = object : ConnectTransferHelper.ProtocolCallback {
            override fun onTimeout() = showState(getString(R.string.sender_connect_fail), true)
            override fun onStopped() = navigate(R.id.action_sender_connect_to_transfer)
        }
        connectTransferHelper.listener = object : ConnectTransferHelper.ConnectListener {
            override fun onUserDiscovered() = showState(getString(R.string.sender_connect_found), false)
            // A failure shows the retry button and also offers the manual-join dialog, which
            // appears only once join has stored a name.
            override fun onConnectFailed(errorCode: ConnectionErrorCode?) {
                showState(getString(R.string.sender_connect_fail), true)
                showManualConnect()
            }
            override fun onConnectOther() {}
        }
        connectTransferHelper.observeLiveData()
        view.findViewById<View>(R.id.backIv).setOnClickListener { onBackPressed() }
        // Retry runs connect again with the same type; for Bluetooth this opens a fresh GATT
        // connection.
        view.findViewById<View>(R.id.connectRetryTv).setOnClickListener { connect() }
        connect()
    }

    private fun connect() {
        // For any other type, or when the matching view-model value is null, nothing starts and
        // the page keeps its current text.
        when (requireArguments().getString("type")) {
            "qrcode" -> senderViewModel.scanWifiModel?.let { join(it.wifiName, it.wifiPwd) }
            "bluetooth" -> senderViewModel.bluetoothDevice?.let { readCredentials(it) }
        }
    }

    private fun join(ssid: String, pwd: String) {
        wifiName = ssid
        wifiPwd = pwd
        showState(getString(R.string.sender_connecting, ssid), false)
        WifiConnectHelper.getInstance().connect(ssid, pwd)
    }

    /** Reads the receiver's hotspot name and password from its GATT server, then joins it. */
    @SuppressLint("MissingPermission")
    private fun readCredentials(device: BluetoothDevice) {
        // Falls back to the MAC address when the device has no cached name.
        showState(getString(R.string.sender_connecting, device.name ?: device.address), false)
        gatt?.close()
        // Once a read has come back, a later disconnect is not reported as a second failure.
        var read = false
        gatt = device.connectGatt(requireContext(), false, object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                // Any state other than connected (for example, disconnected before the read) posts
                // the failure state.
                if (newState == BluetoothProfile.STATE_CONNECTED) gatt.discoverServices()
                else if (!read) postFailure()
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                // The safe-call chain gives null when the service or characteristic is missing,
                // and false when the read cannot start; both cases post a failure.
                if (gatt.getService(ServiceUuids.SERVICE_UUID)?.getCharacteristic(ServiceUuids.READ_CHARACTERISTIC_UUID)
                    ?.let { gatt.readCharacteristic(it) } != true) postFailure()
            }

            override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                read = true
                // A null value is parsed as an empty array; a blank SSID from it, or a failed
                // status, ends in the failure state below.
                val (ssid, pwd) = GattServerWrapper.parseCredentials(characteristic.value ?: ByteArray(0))
                mainHandler.post {
                    // The fragment's view may have been destroyed before this posted task runs.
                    if (view == null) return@post
                    if (status == BluetoothGatt.GATT_SUCCESS && ssid.isNotBlank()) join(ssid, pwd)
                    else showState(getString(R.string.sender_connect_fail), true)
                }
            }
        })
    }

    /**
     * The app could not join: the user may join the hotspot in the Wi-Fi settings (its password
     * copied); cancel goes back to the scan.
     */
    private fun showManualConnect() {
        // Skips the dialog when no credentials are known yet, or when one with this tag is already
        // showing.
        if (wifiName.isBlank() || childFragmentManager.findFragmentByTag(ManuallyWifiContentFragment.TAG) != null) return
        ManuallyWifiContentFragment().apply {
            wifiName = this@SenderConnectFragment.wifiName
            wifiPwd = this@SenderConnectFragment.wifiPwd
            onManuallyCancelListener = View.OnClickListener { onBackPressed() }
        }.show(childFragmentManager, ManuallyWifiContentFragment.TAG)
    }

    /**
     * Called from GATT callbacks, so the UI update is posted to the main thread.
     */
    private fun postFailure() {
        mainHandler.post { if (view != null) showState(getString(R.string.sender_connect_fail), true) }
    }

    private fun showState(text: String, failed: Boolean) {
        val view = view ?: return
        view.findViewById<TextView>(R.id.connectStateTv).text = text
        // The retry button is visible only in the failure state.
        view.findViewById<View>(R.id.connectRetryTv).visibility = if (failed) View.VISIBLE else View.GONE
    }

    /**
     * Closing the client here stops its callbacks from outliving the page.
     */
    override fun onDestroyView() {
        gatt?.close()
        gatt = null
        connectTransferHelper.stopConnect()
        connectTransferHelper.release()
        super.onDestroyView()
    }
}
