package app.core.module.feature.network.api

import app.network.NetworkBucket
import com.dorverel.transfer.feature.network.publish.config.AppNetConfig

/** The request layer: set up once with the app's config, then gives the parameters every request carries. */
interface NetworkManagerApi {
    fun init(config: AppNetConfig)
    fun getParams(): Map<String, String>
    fun getBucket(): NetworkBucket?
}
