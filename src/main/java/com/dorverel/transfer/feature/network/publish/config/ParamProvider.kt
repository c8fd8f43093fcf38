package com.dorverel.transfer.feature.network.publish.config

/** Supplies public request parameters in place of, or on top of, the defaults. */
interface ParamProvider {
    fun getAllPublicParams(): Map<String, String>?
    fun getAppLocale(): String?
    fun getStartType(): String?
    fun getAppRegion(): String?
    fun getExtraPublicParam(): Map<String, String>?
}
