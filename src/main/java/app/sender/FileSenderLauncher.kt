package app.sender

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.hotspot.SenderSettingHelper

/**
 * Gets the device ready to send before the sender screen opens: runs SenderSettingHelper's steps
 * (camera permission, Wi-Fi, Bluetooth, location) and then reports success to the listener.
 * Create it while the fragment is being created: the helper registers its result launchers then.
 */
class FileSenderLauncher(fragment: Fragment) {

    interface OnSettingLaunchListener {
        fun onSettingLaunchSuccess(reject: Boolean)
    }

    interface OnBeforePermissionDescListener {
        fun onBeforePermissionDesc()
    }

    var listener: OnSettingLaunchListener? = null
    var onBeforePermissionDesc: OnBeforePermissionDescListener? = null
    var type = ""
    var fromFragment = ""
    /** Whether the transfer page is already on the back stack (a send added to a running transfer). */
    var isTransPageExist = false

    private val helper = SenderSettingHelper(fragment)

    init {
        helper.settingListener = object : SenderSettingHelper.SenderSettingListener {
            override fun onSettingLaunchSuccess() {
                listener?.onSettingLaunchSuccess(false)
            }
        }
    }

    fun launch(fragmentManager: FragmentManager, type: String, fromFragment: String = "") {
        this.type = type
        this.fromFragment = fromFragment
        onBeforePermissionDesc?.onBeforePermissionDesc()
        helper.recheckPermissions()
    }

    fun launch(fragmentManager: FragmentManager, type: String, isTransPageExist: Boolean, fromFragment: String) {
        this.isTransPageExist = isTransPageExist
        launch(fragmentManager, type, fromFragment)
    }
}
