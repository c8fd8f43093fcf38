package app.attribution

import app.channel.v2.ChannelV2Reader
import app.core.module.feature.install.model.AttributionCallback
import app.main.shared.feature.channel.loader.parser.AttributionData
import app.main.shared.feature.channel.util.Prefs
import app.track.info.TrackPrefs
import dsp.DspAttributionTask
import referrer.GpReferrerProvider
import referrer.GpReferrerReceiver
import referrer.HuaweiReferrerProvider

/**
 * The install channel sources. Each restores its saved answer at every start, and all are asked
 * once, at first launch. What they find becomes the install info and sub-channel the request
 * parameters carry (TrackPrefs "install_info", "sub_channel").
 */
object InstallAttribution : AttributionCallback {

    private const val KOCHAVA_APP_GUID = "YOUR_KOCHAVA_APP_GUID"

    /** Hears the Play Store's old INSTALL_REFERRER broadcast (see [InstallReferrerReceiver]). */
    @JvmField
    val gpReferrerReceiver = GpReferrerReceiver()

    @JvmStatic
    fun start() {
        val channelReader = ChannelV2Reader().also { it.callback = this }
        val loaders = listOf(GpReferrerProvider(), gpReferrerReceiver, HuaweiReferrerProvider(), DspAttributionTask())
        loaders.forEach { it.historyMap = this }
        channelReader.restoreV2Channel()
        loaders.forEach { it.loadCached() }
        if (Prefs.getLong("k_first_start", 0L) == 0L) {
            Prefs.putLong("k_first_start", System.currentTimeMillis())
            channelReader.readV2Channel()
            loaders.forEach { it.start() }
            KochavaAttributionFactory().createAttribution(KOCHAVA_APP_GUID).start(this)
        }
    }

    override fun onAttribution(data: AttributionData) {
        TrackPrefs.init()
        TrackPrefs.prefs!!.edit()
            .putString("install_info", data.referrer ?: "")
            .putString("sub_channel", data.subChannel ?: "")
            .apply()
    }
}
