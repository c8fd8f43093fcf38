/*
 * Sends analytics events for ad loading. The start, success and failure entry points each write a
 * log line through AppHelper.logChunkedInfo and then funnel into reportPull, which fills one
 * ad_mediator_pull event tagged start, suc or fail and measures the time elapsed since the given
 * timestamp. The remaining reporters build their own events from service configs and pick a send
 * variant from the event code, the platform and AdSwitch.isReportEnabled.
 */
package app.ad.report

import app.ad.AdSwitch
import app.ad.core.model.AdItem
import app.analytics.AnalyticsEvent
import app.util.AppHelper
import com.dorverel.transfer.feature.ad.mediator.entity.AdPlacement

object AdReporter {
    /**
     * 广告拉取成功
     */
    @JvmStatic
    fun reportSuccess(
        placement: AdPlacement,
        adId: String,
        ver: String,
        requestId: String,
        time: Long,
        result: List<AdItem>?,
        platform: String = "mediator"
    ) {
        AppHelper.logChunkedInfo(
            "Stat",
            "success -> id: ${placement.id}, type:${platform}_${placement.format}, adId: $adId"
        )
        // Success has no error code, so errmsg goes out as "0"; only this path passes the ad list,
        // so only it adds count and the dsp list.
        reportPull("suc", platform, placement, adId, 0, ver, requestId, time, result)
    }

    /**
     * 广告拉取开始
     */
    @JvmStatic
    fun reportStart(
        placement: AdPlacement,
        ver: String,
        requestId: String,
        adId: String,
        platform: String
    ) {
        AppHelper.logChunkedInfo(
            "Stat",
            "start -> id: ${placement.id}, type:${platform}_${placement.format}, adId: $adId"
        )
        // The current time is passed as the start, so tm here is about 0.
        reportPull(
            "start",
            platform,
            placement,
            adId,
            0,
            ver,
            requestId,
            System.currentTimeMillis()
        )
    }

    /**
     * 广告拉取失败
     */
    @JvmStatic
    @JvmOverloads
    fun reportFail(
        placement: AdPlacement,
        adId: String,
        code: Int,
        ver: String,
        requestId: String,
        time: Long,
        platform: String = "mediator"
    ) {
        AppHelper.logChunkedInfo(
            "Stat",
            "fail, id: ${placement.id}, type:${platform}_${placement.format}, adId: $adId, code: $code"
        )
        // Failures keep the caller's start time, so tm is how long the load ran before failing.
        reportPull("fail", platform, placement, adId, code, ver, requestId, time)
    }

    /**
     * 统计 拉取广告阶段
     * @param result 结果
     * @param platform 广告平台
     * @param adId 广告id
     * @param code 拉取失败的code
     * @param ver 版本号
     * @param time 时间
     */
    private fun reportPull(
        result: String,    // suc/fail/start
        platform: String,
        placement: AdPlacement,
        adId: String,
        code: Int,
        ver: String,
        requestId: String,
        time: Long,
        adItems: List<AdItem>? = null
    ) {
        // Elapsed milliseconds since time, sent as text; a time in the future gives a negative
        // value.
        val tm = (System.currentTimeMillis() - time).toString()
        // The cast throws ClassCastException if the service config for this name is not an
        // AnalyticsEvent.
        val event = AppHelper.getServiceConfig("ad_mediator_pull") as AnalyticsEvent
        event.put("result", result)
        event.put("platform", platform)
        event.put("format", placement.format)
        event.put("placeid", placement.id)
        event.put("unitid", adId)
        event.put("errmsg", "$code")
        event.put("cver", ver)
        event.put("req_id", requestId)
        event.put("tm", tm)
        adItems?.let {
            // count is the list size; when the list is null none of these fields are added.
            event.put("count", it.size.toString())
            val impIdList = arrayListOf<String>()
            val dspList = arrayListOf<String>()
            val campaignIdList = arrayListOf<String>()
            val creativeIdList = arrayListOf<String>()
            // Each item's dsp is collected in list order.
            it.forEach { adItem ->
                dspList.add(adItem.dsp)
                // 不支持带 response 的广告条目
                if (adItem.response != null) {
                    throw NullPointerException()
                }
            }
            event.put("imp_id", AppHelper.joinWithComma(impIdList))
            event.put("dsp", AppHelper.joinWithComma(dspList))
            event.put("campaign_id", AppHelper.joinWithComma(campaignIdList))
            event.put("creative_id", AppHelper.joinWithComma(creativeIdList))
        }
        // With reporting switched off the event is sent with no argument; otherwise mediator pulls
        // use send(5) and other platforms send(1).
        if (!AdSwitch.isReportEnabled) {
            event.send()
        } else if (platform == "mediator") {
            event.send(5)
        } else {
            event.send(1)
        }
    }

    /**
     * 广告源是否填充: fill is 1 for a filled request, 0 otherwise
     */
    @JvmStatic
    fun reportCheckFill(unitId: String?, fill: Int, from: String) {
        val event = AppHelper.getServiceConfig("ad_check_fill") as AnalyticsEvent
        event.put("unitid", unitId)
        // fill is sent as text, e.g. "1" or "0".
        event.put("fill", "$fill")
        event.put("from", from)
        event.send()
    }

    /**
     * 统计结果
     */
    @JvmStatic
    fun reportResult(code: String, result: String, from: String, status: String?) {
        // The code doubles as the name looked up in the service config, so each code maps to its
        // own event.
        val event = AppHelper.getServiceConfig(code) as AnalyticsEvent
        event.put("result", result)
        event.put("from", from)
        // status is added only when non-null.
        status?.apply {
            event.put("status", status)
        }
        // Native ad codes use send(5) only while reporting is switched on; every other case uses
        // send().
        if (code.startsWith("ad_native") && AdSwitch.isReportEnabled) {
            event.send(5)
        } else {
            event.send()
        }
    }

    /**
     * 广告更新配置
     */
    @JvmStatic
    fun reportUpdateConfig(result: String?, ver: String?, errCode: Int) {
        val event = AppHelper.getServiceConfig("ad_mediator_update_config") as AnalyticsEvent
        event.put("result", result)
        event.put("cver", ver)
        event.put("errmsg", "$errCode")
        // Config updates always use send(1), whatever the switch says.
        event.send(1)
    }
}
