/*
 * Keeps the music stream volume and a software boost above the system maximum in one shared
 * singleton state. Levels run in stream steps from 0 to twice maxVolume. The part above maxVolume
 * is held in extraVolume, and applyLoudnessGain turns it into LoudnessEnhancer gain, using percent
 * values scaled so that 1000 means 100%. setVolume lazily registers a headset receiver whose
 * callback clears the boost. release unregisters that receiver and frees the enhancer, and the
 * next setVolume registers a receiver again.
 */
package app.volume

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.media.audiofx.LoudnessEnhancer
import android.os.Build
import androidx.annotation.RequiresApi
import app.analytics.AnalyticsEvent
import app.common.CommonEnv
import kotlin.math.roundToInt
import app.util.AppHelper
import com.dorverel.transfer.feature.player.ui.utils.HeadSetPlugReceiver

@SuppressLint("StaticFieldLeak")
object VolumeUtils {
    private val audioManager =
        CommonEnv.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    @JvmField
    var headsetReceiver: HeadSetPlugReceiver? = null

    /**
     * Stream steps above maxVolume; getVolume adds them only while the real stream sits at its
     * maximum.
     */
    @JvmField
    var extraVolume: Int = 0
    /**
     * A reported maximum of 0, or a failing query, becomes 1, so the divisions in
     * streamVolumeToPercent never divide by zero.
     */
    var maxVolume: Int = try {
        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).let {
            if (it == 0) 1 else it
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        1
    }

    @JvmField
    var loudnessEnhancer: LoudnessEnhancer? = null
    var audioSessionId: Int? = null
    var maxLoudnessGain = 3000 // in millibels
    var enabled = true

    /**
     * 应用 LoudnessEnhancer 音量增益
     *
     * 系统超过 100% 之后使用 LoudnessEnhancer
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun applyLoudnessGain() {
        if (!enabled) return
        val percent = streamVolumeToPercent(getVolume())
        // Below 100% no enhancer is created, but one that already exists is still updated, so its
        // gain drops back to 0.
        if (percent < 1000 && loudnessEnhancer == null) {
            return
        }
        val loudnessEnhancer = loudnessEnhancer ?: kotlin.run {
            val id = audioSessionId
            try {
                // Without a session id the call ends here, and the enhancer may be created on a
                // later call.
                val audioSessionId = id ?: return
                loudnessEnhancer = LoudnessEnhancer(audioSessionId)
                loudnessEnhancer!!.enabled = true
            } catch (e: Exception) {
                // disable the gain for good once the enhancer cannot be created
                enabled = false
                AppHelper.logWarnWithThrowable("VolumeUtils", e.message, e)
                return
            }
            loudnessEnhancer!!
        }
        // Example: maxVolume 15, stream 15 and extraVolume 5 give percent 1333 and mb 333, so the
        // target is 333 * 3000 / 1000 = 999 millibels.
        var mb = percent - 1000
        mb = when {
            mb < 0 -> 0
            mb > maxLoudnessGain -> maxLoudnessGain
            else -> mb * maxLoudnessGain / 1000
        }

        AppHelper.logVerbose("VolumeUtils", "mb = $mb")
        try {
            loudnessEnhancer.setTargetGain(mb)
        } catch (e: Exception) {
            AppHelper.logWarnWithThrowable("VolumeUtils", e.message, e)
        }
    }

    /**
     * Returns true only with a wired headset on and percent at or above the safe media volume
     * index, read from the platform resource or, when that resource is absent, 60% of the stream
     * maximum (9 of 15).
     */
    fun isSafeVolume(percent: Int): Boolean {
        val audioManager = CommonEnv.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (audioManager.isWiredHeadsetOn) {
            val resourceId =
                CommonEnv.getContext().resources.getIdentifier(
                    "config_safe_media_volume_index",
                    "integer",
                    "android"
                )
            val safeMediaVolumeIndex =
                if (resourceId != 0) {
                    CommonEnv.getContext().resources.getInteger(resourceId)
                } else {
                    (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.6f).toInt()
                }
            return percent >= safeMediaVolumeIndex
        }
        return false
    }

    // percent is scaled so that 1000 = 100%
    fun percentToStreamVolume(percent: Int): Int {
        // Example: percent 1500 with maxVolume 15 gives 22.5, rounded to 23, which is within the
        // cap of 30 steps.
        var pct = (percent.toFloat() * maxVolume / 1000).roundToInt()
        if (pct < 0) {
            pct = 0
        } else if (pct > maxVolume * 2) {
            pct = maxVolume * 2
        }
        return pct
    }

    fun streamVolumeToPercent(vol: Int): Int {
        var pct = 1000 * vol / maxVolume
        if (pct < 0) {
            pct = 0
        } else if (pct > 2000) {
            pct = 2000
        }
        return pct
    }

    @JvmStatic
    fun release() {
        // The isRegistered check skips unregistering a receiver that was never registered.
        val receiver = headsetReceiver
        if (receiver?.isRegistered == true) {
            receiver.context.unregisterReceiver(receiver)
            receiver.isRegistered = false
        }
        headsetReceiver = null

        loudnessEnhancer?.release()
        loudnessEnhancer = null
    }

    fun setVolume(percent: Int, from: String) {
        // The value is in stream steps, clamped to 0 up to twice maxVolume, and compared with
        // getVolume so an unchanged level causes no work.
        val pct = when {
            percent < 0 -> 0
            percent > maxVolume * 2 -> maxVolume * 2
            else -> percent
        }
        if (pct == getVolume()) {
            return
        }

        // Created and registered only when absent, listening for wired and Bluetooth headset
        // changes; each event drops the extra boost and recomputes the gain.
        if (headsetReceiver == null) {
            headsetReceiver =
                HeadSetPlugReceiver(CommonEnv.getContext()) {
                    extraVolume = 0
                    applyLoudnessGain()
                }
                    .also {
                        if (it.isRegistered.not()) {
                            val filter = IntentFilter()
                            filter.addAction("android.intent.action.HEADSET_PLUG")
                            filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
                            it.context.registerReceiver(it, filter)
                            it.isRegistered = true
                        }
                    }
        }

        // above the system maximum the rest is applied as loudness gain
        if (pct > maxVolume) {
            // If the analytics event cannot be built or sent, the method returns before changing
            // any volume.
            try {
                (AppHelper.getServiceConfig("play_action") as AnalyticsEvent).run {
                    put("type", "video")
                    put("from", from)
                    put("act", "volume_up")
                    send()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }

            // Example: maxVolume 15 and pct 20 store extraVolume 5 and set the stream to 15,
            // leaving the rest to the enhancer.
            extraVolume = pct - maxVolume
            try {
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    maxVolume,
                    if (isSafeVolume(percent)) AudioManager.FLAG_SHOW_UI else 0
                )
                applyLoudnessGain()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }

        // At or below the maximum the boost is cleared before the gain is reapplied, so the
        // enhancer falls back to 0.
        extraVolume = 0
        try {
            audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                pct,
                if (isSafeVolume(percent)) AudioManager.FLAG_SHOW_UI else 0
            )
            applyLoudnessGain()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getVolume(): Int {
        val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        return if (streamVolume < maxVolume) streamVolume else streamVolume + extraVolume
    }

    /**
     * Bounds a percent to 0 through 2000, that is 0% to 200%, without converting it to stream
     * steps.
     */
    fun clampPercent(percent: Int): Int {
        var pct = percent
        when {
            pct < 0 -> pct = 0
            pct > 2000 -> pct = 2000
        }
        return pct
    }

}
