/*
 * Builds the request that sends a feedback form. newFeedbackRequest starts from a copy of the
 * shared network params, adds the message and contact fields, and packs the item list and dataMap
 * into one JSON string under ext_content. It then fills a RequestBuilder with the
 * FeedbackNetworkManager host and api, the caller's listener and the default config, and wraps the
 * builder in a FeedbackRequest. The caller's list is emptied along the way.
 */
package com.dorverel.transfer.feature.feedback.network

import android.text.TextUtils
import app.util.GsonUtils
import app.main.module.feature.network.client.Request
import app.main.module.feature.network.client.callback.RequestListener
import app.main.module.feature.network.request.BaseRequest
import app.core.module.feature.network.api.NetworkManagerApi
import app.main.module.feature.player.util.createDefaultConfig
import app.util.AppHelper.getService
import com.dorverel.transfer.feature.feedback.model.FeedbackDataEntity
import com.dorverel.transfer.library.base.entity.BaseRequestEntity
import java.util.LinkedHashMap

/**
 * @Filename:  FeedbackRequest
 */
internal class FeedbackRequest(builder: Request.RequestBuilder<BaseRequestEntity<FeedbackDataEntity>>) :
    BaseRequest<BaseRequestEntity<FeedbackDataEntity>>(builder) {

    /**
     * 创建反馈模块的请求
     */
    companion object {
        /**
         * Returns a new HashMap on each call, so the cast to MutableMap below succeeds and the
         * fields added there stay in this request.
         */
        fun getParamTreeMap(): Map<String, String> {
            // A copy: the form's fields must not reach the shared public params.
            return HashMap(getService(NetworkManagerApi::class.java).getParams())
        }

        fun newFeedbackRequest(
                msg: String, contactInfo: String, list: MutableList<String>,
                dataMap: MutableMap<String, String>, listener: RequestListener<BaseRequestEntity<FeedbackDataEntity>>
        ): FeedbackRequest {
            val builder = Request.RequestBuilder<BaseRequestEntity<FeedbackDataEntity>>()
            builder.host = FeedbackNetworkManager.host
            builder.api = FeedbackNetworkManager.api
            builder.method = 2
            builder.listener = listener
            builder.needEncrypt = false
            // 设置参数
            val map = getParamTreeMap()
            (map as MutableMap<String, String>).apply {
                // An empty msg leaves the msg key out, while contactInfo goes under whatsappid
                // even when it is empty.
                if (!TextUtils.isEmpty(msg)) {
                    put("msg", msg)
                }
                put("whatsappid", contactInfo)
            }
            val itemSize = list.size
            // LinkedHashMap keeps insertion order, so for list ["a", "b"] and dataMap {k=v} the
            // JSON is {"0":"a","1":"b","data":{"k":"v"}}, with index keys first and data last.
            val waringItems: MutableMap<String, Any?> = LinkedHashMap()
            for (index in 0 until itemSize) {
                val s = list[index]
                waringItems[index.toString()] = s
            }
            waringItems["data"] = dataMap
            val extData = GsonUtils.toJson(waringItems)
            map.put("ext_content", extData)
            // Runs after toJson, so the JSON still holds the items, but the caller's list is empty
            // once this returns.
            list.clear()
            // 设置参数
            builder.params = map
            // 设置通用配置
            builder.config = createDefaultConfig()

            return FeedbackRequest(builder)

        }

    }

}
