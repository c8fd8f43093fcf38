package com.elvino.transfer.share

import androidx.lifecycle.ViewModel
import com.elvino.transfer.model.HotspotModel

/** The invite pages' shared state: where the invite was opened from and the last hotspot. */
class InviteInstallViewModel : ViewModel() {
    var fromPage: String = "FROM_DEFAULT"
    var hotspotModel: HotspotModel? = null
}
