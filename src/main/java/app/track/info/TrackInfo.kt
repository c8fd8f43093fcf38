package app.track.info

import android.annotation.SuppressLint
import android.provider.Settings
import app.common.CommonEnv
import java.util.Locale

/**
 * What the app knows about its install: ids, version history and channel, read from the device and
 * from TrackPrefs.
 */
class TrackInfo private constructor() {

    private val prefs
        get() = TrackPrefs.run { init(); prefs!! }

    fun getCountry(): String = prefs.getString("country", null) ?: Locale.getDefault().country

    @SuppressLint("HardwareIds")
    fun getAid(): String =
        Settings.Secure.getString(CommonEnv.context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** The did activation was given, else the Android id. */
    fun getDid(): String = prefs.getString("did", null) ?: getAid()

    fun getAbSlot(): String = prefs.getString("abslot", "") ?: ""

    fun getGaid(): String = prefs.getString("gaid", "") ?: ""

    fun getLastVersion(): String = prefs.getString("last_version", "") ?: ""

    fun getFirstOpen(): Int = prefs.getInt("first_open", 1)

    fun getInstallInfo(): String = prefs.getString("install_info", "") ?: ""

    fun getSubChannel(): String = prefs.getString("sub_channel", "") ?: ""

    fun getInstallTime(): Long = try {
        CommonEnv.context.packageManager.getPackageInfo(CommonEnv.context.packageName, 0).firstInstallTime
    } catch (e: Exception) {
        0L
    }

    companion object {
        private val singleton by lazy { TrackInfo() }

        @JvmStatic
        fun getInstance(): TrackInfo = singleton
    }
}
