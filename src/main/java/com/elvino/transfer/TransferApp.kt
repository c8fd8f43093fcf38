/*
 * Sets up the process in onCreate: the app context first, then the services other modules fetch
 * from ServiceLocator, then the network manager, and only after that the base application's setup
 * and the two startups. The application itself serves as the runtime service and context holder,
 * while nested classes supply the network config and the per-device request fields.
 */
package com.elvino.transfer

import android.content.Context
import android.os.Build
import app.analytics.AnalyticsEvent
import app.channel.reader.ChannelInfoReader
import app.around.AroundStartup
import app.common.CommonEnv
import app.core.api.AnalyticsEventFactory
import app.core.api.Encryptor
import app.core.module.feature.install.model.ChannelEntry
import app.core.module.feature.host.service.AppRuntimeService
import app.core.module.feature.host.service.DeviceInfoProvider
import app.core.module.feature.network.api.NetworkManagerApi
import app.main.shared.feature.channel.service.AppContextHolder
import app.network.NetworkManager
import app.player.model.PlatformEntryProvider
import app.player.startup.PlayerStartup
import app.service.ServiceLocator
import app.track.info.TrackInfo
import com.dorverel.transfer.feature.ad.remote.config.AdInterstitialApplication
import com.dorverel.transfer.feature.network.publish.config.AppNetConfig
import com.dorverel.transfer.feature.network.publish.config.ParamProvider
import java.util.UUID

/**
 * The app's process: before any screen runs it sets the app context (CommonEnv), registers the
 * services the parts look up (ServiceLocator, AppHelper.getService) and sets up the request layer.
 */
class TransferApp : AdInterstitialApplication(), AppRuntimeService, AppContextHolder {

    override fun onCreate() {
        // Goes first so that any later step reading CommonEnv.getContext() gets the context.
        CommonEnv.init(this)
        ServiceLocator.register(AppRuntimeService::class.java, this)
        ServiceLocator.register(AppContextHolder::class.java, this)
        ServiceLocator.register(DeviceInfoProvider::class.java, DeviceInfo(this))
        ServiceLocator.register(AnalyticsEventFactory::class.java, AnalyticsEventFactory { AnalyticsEvent(it) })
        val network = NetworkManager()
        // The network manager is configured with the package name as app identity before it is
        // registered.
        network.init(NetConfig(packageName))
        ServiceLocator.register(NetworkManagerApi::class.java, network)
        // super.onCreate() runs only after every registration, so the base application's setup and
        // the startups find the services in place.
        super.onCreate()
        AroundStartup.start(this)
        PlayerStartup.start(this)
    }

    override fun getContext(): Context = applicationContext

    override fun getAppContext(): Context = applicationContext

    override fun getEncryptor(): Encryptor? = null

    override fun getEntryProvider(): PlatformEntryProvider? = null

    /**
     * A fixed network config: debug bucket -1, with no cache filter params and no param provider.
     */
    private class NetConfig(private val identity: String) : AppNetConfig {
        override fun getAppIdentity(): String = identity
        override fun getDebugBucketID(): Int = -1
        override fun getCacheFilterParams(): List<String>? = null
        override fun getParamProvider(): ParamProvider? = null
    }

    /** The device as requests describe it: activation's did, A/B slot and country, the APK's channel. */
    private class DeviceInfo(private val context: Context) : DeviceInfoProvider {
        /**
         * One id per DeviceInfo instance; since onCreate registers one instance, each process
         * start gets a new id.
         */
        private val sessionId = UUID.randomUUID().toString()

        /**
         * Ids and A/B values are read from TrackInfo at call time, so they reflect whatever it
         * holds then.
         */
        override fun getDeviceId(): String = TrackInfo.getInstance().getDid()

        override fun getDeviceInfo(): String = "${Build.BRAND} ${Build.MODEL} ${Build.VERSION.RELEASE}"
        override fun getEnterCode(): String = ""
        override fun getSessionId(): String = sessionId
        override fun getAppId(): String = TrackInfo.getInstance().getAid()
        override fun getGaid(): String = TrackInfo.getInstance().getGaid()
        /**
         * The channel is read from the installed APK file on each call; a missing map or key gives
         * an empty string.
         */
        override fun getChannel(): String = ChannelInfoReader()
            .readChannelMap(context.applicationInfo.sourceDir, true, listOf(ChannelEntry("channel")))?.get("channel") ?: ""
        override fun getSubChannel(): String = TrackInfo.getInstance().getSubChannel()
        override fun getAbSlot(): String = TrackInfo.getInstance().getAbSlot()
        override fun getCountry(): String = TrackInfo.getInstance().getCountry()
    }
}
