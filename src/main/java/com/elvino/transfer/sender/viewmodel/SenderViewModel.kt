package com.elvino.transfer.sender.viewmodel

import android.bluetooth.BluetoothDevice
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.model.ScanWifiModel
import com.elvino.transfer.model.WifiConnectModel

/**
 * The sender's search state, scoped to the Activity: which receiver was picked (Bluetooth device or
 * QR code) and how, for the connect page and the connect statistics.
 */
class SenderViewModel : ViewModel() {

    companion object {
        /** When the sender's search started (elapsed realtime). */
        @JvmStatic
        var startTime = SystemClock.elapsedRealtime()
    }

    /** "STATUS_DEFAULT", or the scan page's empty/found state. */
    var pageStatus = "STATUS_DEFAULT"
    /** "MODEL_DEFAULT", "MODEL_BLUETOOTH" or "MODEL_SCAN_QR_CODE". */
    var handleModel = "MODEL_DEFAULT"
    /** "TYPE_CONNECT_DEVICE_ICON" or "TYPE_CONNECT_SCAN_QR_CODE". */
    var connectType = ""
    var clickDeviceTime = 0L
    var scanWifiModel: ScanWifiModel? = null
    var bluetoothDevice: BluetoothDevice? = null
    var isShowNotDeviceLayout = false
    var isEnterTransfer = false
    var wifiConnectModel: WifiConnectModel? = null
    /** The reason the scan page is to close. */
    val closeSenderScanLiveData = SafeMutableLiveData<String>()

    fun clearData() {
        pageStatus = "STATUS_DEFAULT"
        handleModel = "MODEL_DEFAULT"
        connectType = ""
        scanWifiModel = null
        bluetoothDevice = null
        isShowNotDeviceLayout = false
        wifiConnectModel = null
    }
}
