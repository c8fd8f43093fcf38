package com.dorverel.transfer.feature.feedback.network

import app.util.AppHelper.getService
import common.feedback.FeedbackNavigation

/**
 * Where feedback goes: the upload settings the app's [FeedbackNavigation] builds.
 */
internal object FeedbackNetworkManager {
    private val params: UploadParams
        get() = getService(FeedbackNavigation::class.java).buildFeedbackUploadParams()

    val host: String get() = params.host
    val api: String get() = params.api
    val upLoadFileApi: String get() = params.upLoadFileApi
}
