package app.setting

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.hotspot.ReceiveSettingHelper
import common.prefs.PrefStore

/**
 * Gets the device ready to receive before the receive screen opens: runs ReceiveSettingHelper's
 * steps (Bluetooth, write settings, location) and reports success to the listener once.
 * Create it while the fragment is being created: the helper registers its result launchers then.
 */
class ReceiveSettingLauncher(fragment: Fragment) {

    interface ReceiveSettingListener {
        fun onSettingLaunchSuccess(withReceiver: Boolean)
    }

    var listener: ReceiveSettingListener? = null
    var currentPage = ""
    var hasLaunched = false
    var fragmentManager: FragmentManager? = null
    val handler = Handler(Looper.getMainLooper())

    private val helper = ReceiveSettingHelper(fragment)

    /** The setting steps; cancelling stops them where they are. */
    val settingFlow = SettingFlow()

    inner class SettingFlow {
        var isCanceled: Boolean
            get() = helper.disabled
            set(value) {
                helper.disabled = value
            }

        fun start() {
            helper.checkBluetoothAndWriteSettings()
        }
    }

    /** The first time, the steps start after the pause the permission note is read in; it is then marked read. */
    val checkTask = Runnable {
        if (!settingFlow.isCanceled) {
            PrefStore.putBoolean(PERMISSION_DESC, "key", "spfile", 0, PERMISSION_DESC, true)
            settingFlow.start()
        }
    }

    init {
        helper.settingListener = object : ReceiveSettingHelper.ReceiveSettingListener {
            override fun onSettingLaunchSuccess() = launchSetting(0L)
        }
    }

    fun attach(fragmentManager: FragmentManager) {
        this.fragmentManager = fragmentManager
    }

    /** Reports success after the delay, once per launch. */
    fun launchSetting(delay: Long) {
        handler.postDelayed({
            if (!hasLaunched && !settingFlow.isCanceled) {
                hasLaunched = true
                listener?.onSettingLaunchSuccess(true)
            }
        }, delay)
    }

    companion object {
        private const val PERMISSION_DESC = "PERMISSION_DESC_RECEIVE"
    }
}
