/*
 * Holds one IFeedbackRequesetApi made by ApiServiceFactory for FeedbackNetworkManager.host on the
 * first getRequestApi call, and returns that same object on every later call.
 */
package com.dorverel.transfer.feature.feedback.network

import app.main.module.feature.network.request.ApiServiceFactory

/**
 * @Filename:  FeedbackRequestApi
 */
internal object FeedbackRequestApi {

    private var api: IFeedbackRequesetApi? = null

    /**
     * 获取反馈的请求Api
     */
    fun getRequestApi(): IFeedbackRequesetApi {
        if (api == null) {
            api = ApiServiceFactory(FeedbackNetworkManager.host).create(IFeedbackRequesetApi::class.java)
        }
        return api!!
    }
}
