package app.track.manager

import app.lib.core.feature.activation.callback.config.ParamProvider2

/** Holds the request settings that AppHelper reads when it builds common parameters. */
class VideoInfoRepository private constructor() {

    @JvmField
    val config = Config()

    class Config {
        @JvmField var countryEnabled = false
        @JvmField var paramProvider: ParamProvider2? = null
    }

    companion object {
        private val singleton by lazy { VideoInfoRepository() }

        @JvmStatic
        fun getInstance(): VideoInfoRepository = singleton
    }
}
