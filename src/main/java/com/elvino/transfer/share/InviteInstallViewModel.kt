package com.elvino.transfer.share

import androidx.lifecycle.ViewModel
import com.elvino.transfer.model.HotspotModel

/** The invite pages' shared state: where the invite was opened from and the last hotspot. */
class InviteInstallViewModel : ViewModel() {
    var fromPage: String = "FROM_DEFAULT"
    var hotspotModel: HotspotModel? = null

    /** The copy of the app's APK made for a Bluetooth share, if one was made. */
    var bluetoothShareApkPath: String? = null

    /** Removes that copy once the picker that may have sent it closes. */
    fun deleteBluetoothShareApk() {
        bluetoothShareApkPath?.let { java.io.File(it).delete() }
        bluetoothShareApkPath = null
    }
}
