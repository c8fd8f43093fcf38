package com.elvino.transfer.receive.helper

import android.os.Build
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.transfer.FileTransferManager
import app.util.AppHelper
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.info.viewmodel.PersonalInfoViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import norrator.hello.filetransfer.protocol.UserProfileViewModel

/**
 * The receive side of a hotspot the user opened by hand: starts the receive session on this phone
 * under the user's name, so that a sender who joined the hotspot finds it; the page hears through
 * [listener] when a connectable sender arrives.
 */
class ManualCreateHotspotHelper(val fragment: BaseFragment) {

    interface CreateHotspotListener {
        fun onCreateStart()
        fun onCreateCancel()
        fun onCreateFailed()
        fun onReceiveEnterTransfer()
    }

    var listener: CreateHotspotListener? = null
    var pageName = ""
    var connectJob: Job? = null

    val personalInfoViewModel: PersonalInfoViewModel by lazy {
        ViewModelProvider(fragment.requireActivity()).get(PersonalInfoViewModel::class.java)
    }

    /** The session's peers, shared with the transfer page. */
    val connectTransferHelper: UserProfileViewModel by lazy {
        ViewModelProvider(fragment.requireActivity()).get(UserProfileViewModel::class.java)
    }

    /** Starts the receive session under [username] (again when the name changes); a failed start is reported. */
    fun startCreating(username: String) {
        connectJob?.cancel()
        connectJob = fragment.lifecycleScope.launch {
            connectTransferHelper.fromSid = AppHelper.getIspProvider()
            connectTransferHelper.fromDid = AppHelper.getDid()
            connectTransferHelper.username = username
            connectTransferHelper.avatarType = when {
                Build.BRAND.equals("Huawei", ignoreCase = true) -> 66
                Build.BRAND.equals("Xiaomi", ignoreCase = true) -> 67
                Build.BRAND.equals("OPPO", ignoreCase = true) -> 68
                Build.BRAND.equals("vivo", ignoreCase = true) -> 69
                Build.BRAND.equals("samsung", ignoreCase = true) -> 70
                else -> 65
            }
            connectTransferHelper.sender = false
            val result = FileTransferManager.startProtocol(connectTransferHelper, false) {
                FileTransferManager.discoverUser("", false)
            }
            if (result == 1) listener?.onCreateFailed()
        }
    }

    /** Stops the session and its start. */
    fun stopCreating() {
        connectJob?.cancel()
        FileTransferManager.stopProtocol(pageName)
    }
}
