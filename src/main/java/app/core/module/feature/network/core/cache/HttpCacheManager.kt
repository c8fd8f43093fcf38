package app.core.module.feature.network.core.cache

/** The HTTP cache: where it is kept, and the request parameters left out of its keys. */
class HttpCacheManager private constructor() {
    @JvmField var diskCache: DiskCache? = null
    @JvmField val filterParams: MutableList<String> = ArrayList()

    companion object {
        private val singleton by lazy { HttpCacheManager() }

        @JvmStatic
        fun getInstance(): HttpCacheManager = singleton
    }
}
