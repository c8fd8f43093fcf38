package app.around

import android.app.Application
import app.ad.core.AdProvider
import app.ad.parallel.AdManager
import app.attribution.InstallAttribution
import app.feedback.navigation.FeedbackNavigatorImpl
import app.host.ISPService
import app.host.SPConfigService
import app.lib.core.feature.activation.Activation
import app.lib.core.feature.ad.mediator.api.AdConfig
import app.main.module.feature.network.request.ApiServiceFactory
import app.service.ServiceLocator
import common.feedback.FeedbackNavigation
import standin.ads.NoFillAdAdapterFactory

/**
 * What runs around the app at its start: the services of ads, remote config and feedback, the ad
 * placement config, the older MoPub ads, install attribution and device activation.
 */
object AroundStartup {

    @JvmStatic
    fun start(application: Application) {
        val server = ApiServiceFactory.serverUrl(application)
        ServiceLocator.register(ISPService::class.java, SPConfigService(application))
        ServiceLocator.register(FeedbackNavigation::class.java, FeedbackNavigatorImpl())
        val ads = AdManager()
        ServiceLocator.register(AdProvider::class.java, ads)
        ads.init(AdConfig().apply {
            enabled = true
            timeout = 5000
            url = server + "api/adserver/mediation/get/"
            requestFactory = NoFillAdAdapterFactory()
        })
        app.ads.AdManager.initSdk(application)
        InstallAttribution.start()
        Activation.start(server)
    }
}
