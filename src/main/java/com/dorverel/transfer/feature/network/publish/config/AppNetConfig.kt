package com.dorverel.transfer.feature.network.publish.config

/** What the app tells the request layer about itself. */
interface AppNetConfig {
    fun getAppIdentity(): String
    /** A fixed A/B bucket for testing, or -1. */
    fun getDebugBucketID(): Int
    fun getCacheFilterParams(): List<String>?
    fun getParamProvider(): ParamProvider?
}
