/*
 * Builds the request that posts a file name to FeedbackNetworkManager.upLoadFileApi, with the
 * reply parsed as BaseRequestEntity<CheckUploadEntity>. It follows the same steps as
 * FeedbackRequest: a copy of the shared network params plus one filename field, the caller's
 * listener and the default config, all set on a RequestBuilder that the new GetUploadUrlRequest
 * wraps.
 */
package com.dorverel.transfer.feature.feedback.network

import android.text.TextUtils
import app.main.module.feature.network.client.Request
import app.main.module.feature.network.client.callback.RequestListener
import app.main.module.feature.network.request.BaseRequest
import app.core.module.feature.network.api.NetworkManagerApi
import app.main.module.feature.player.util.createDefaultConfig
import app.util.AppHelper.getService
import com.dorverel.transfer.feature.feedback.model.CheckUploadEntity
import com.dorverel.transfer.library.base.entity.BaseRequestEntity

/**
 * @Filename:  GetUploadUrlRequest
 */
internal class GetUploadUrlRequest(builder: Request.RequestBuilder<BaseRequestEntity<CheckUploadEntity>>) :
    BaseRequest<BaseRequestEntity<CheckUploadEntity>>(builder) {

    /**
     * 获取上传的url的请求
     */
    companion object {
        /**
         * Returns a new HashMap on each call, so the cast to MutableMap below succeeds and adding
         * filename leaves the shared params untouched.
         */
        fun getParamTreeMap(): Map<String, String> {
            // A copy: the form's fields must not reach the shared public params.
            return HashMap(getService(NetworkManagerApi::class.java).getParams())
        }

        fun getUploadUrlRequest(
                filename: String,
                listener: RequestListener<BaseRequestEntity<CheckUploadEntity>>
        ): GetUploadUrlRequest {
            val builder = Request.RequestBuilder<BaseRequestEntity<CheckUploadEntity>>()
            builder.host = FeedbackNetworkManager.host
            builder.api = FeedbackNetworkManager.upLoadFileApi
            builder.method = 2
            builder.listener = listener
            builder.needEncrypt = false
            // 设置参数
            val map = getParamTreeMap() as MutableMap<String, String>
            // An empty filename sends the request with only the shared params and no filename
            // field.
            if (!TextUtils.isEmpty(filename)) {
                map["filename"] = filename
            }
            // 设置参数
            builder.params = map
            // 设置通用配置
            builder.config = createDefaultConfig()
            return GetUploadUrlRequest(builder)
        }
    }

}
