/*
 * Gets install attribution from the Kochava tracker and turns its JSON into a channel and a
 * sub-channel. It reports the result as an analytics event, persists it in string settings and
 * notifies a callback. start configures the tracker with an AttributionListener and also schedules
 * a RefreshTask. Both write the raw JSON into referrer and then call parseAttribution, so parsing
 * can run more than once. The getters fall back to the persisted settings when the field in memory
 * is empty, so the values can be read again in a later run.
 */
package app.attribution;

import android.text.TextUtils;

import com.kochava.base.Tracker;

import app.common.CommonEnv;
import app.main.shared.library.base.util.thread.TaskRunner;
import app.core.module.feature.install.api.AttributionSource;
import app.main.shared.feature.channel.loader.parser.AttributionData;
import app.core.module.feature.install.model.AttributionCallback;
import app.player.media.util.MediaUtilsKt;
import app.analytics.AnalyticsEvent;
import app.util.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class KochavaAttribution implements AttributionData, AttributionSource {

    public String appGuid;
    /**
     * This is shared mutable state. AttributionListener and RefreshTask overwrite referrer before
     * each parse, and channel and subChannel hold the last parsed result or the restored one.
     */
    public String referrer;
    public String channel, subChannel;
    public AttributionCallback callback;


    public KochavaAttribution(String appGuid) {
        this.appGuid = appGuid;
    }

    // Service id of the Kochava attribution source
    @Override
    public int getId() {
        return 60006;
    }

    /**
     * Sends the dispatch event first and then persists all three values. The callback fires only
     * when start has set one and the raw attribution is non-empty. The setting keys used here must
     * match the keys the getters read back.
     */
    public final void saveAttribution(String attribution, String channel, String subChannel) {

        AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("cha_kochava");
        event.put("referrer", attribution);
        event.put("act", "dispatch");
        event.put("sub_channel", subChannel);
        event.put("channel", channel);
        event.send();

        MediaUtilsKt.setStringSetting("key_kochava_attribution", attribution);
        MediaUtilsKt.setStringSetting("key_kochaca_channel", channel);
        MediaUtilsKt.setStringSetting("key_kochaca_sub_channel", subChannel);

        if (callback != null && !TextUtils.isEmpty(attribution)) {
            callback.onAttribution(this);
        }
    }

    @Override
    public String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = MediaUtilsKt.getStringSetting("key_kochaca_channel", "");
        }
        return channel;
    }

    @Override
    public String getSubChannel() {
        if (TextUtils.isEmpty(subChannel)) {
            subChannel = MediaUtilsKt.getStringSetting("key_kochaca_sub_channel", "");
        }
        return subChannel;
    }

    public void parseAttribution() {
        if (referrer == null || referrer.isEmpty()) return;
        try {
            JSONObject json = new JSONObject(referrer);
            // A payload whose attribution field is the string "false" carries no attribution, so
            // it is dropped.
            boolean isAttribution = "false".equals(json.optString("attribution", ""));
            if (isAttribution) {
                return;
            }
            // Stale payloads and payloads without a timestamp stop here; see isFresh.
            if (!isFresh(json)) return;
            channel = json.optString("campaign");
            if (TextUtils.isEmpty(channel)) {
                channel = json.optString("campaign_id");
            }

            subChannel = json.optString("site");
            if (TextUtils.isEmpty(subChannel)) {
                subChannel = json.optString("site_id");
            }
            // A non-empty site value is itself parsed as JSON to get its campaign_name. If that
            // parse fails, the raw site string is kept, because the exception leaves subChannel
            // unchanged.
            if (TextUtils.isEmpty(subChannel)) {
                subChannel = "";
            } else {
                try {
                    subChannel = new JSONObject(subChannel).optString("campaign_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Nothing is saved without a channel, so a payload that has only a site is ignored.
            if (!TextUtils.isEmpty(channel)) {
                saveAttribution(referrer, channel, subChannel == null ? "" : subChannel);
            }
        } catch (JSONException e) {
            //ignore
        }

    }

    @Override
    public AttributionData asAttribution() {
        return this;
    }

    @Override
    public String getReferrer() {
        if (TextUtils.isEmpty(referrer)) {
            referrer = MediaUtilsKt.getStringSetting("key_kochava_attribution", "");
        }
        return referrer;
    }

    @Override
    public void start(AttributionCallback callback) {
        this.callback = callback;
        long start = System.currentTimeMillis();
        Tracker.configure(new Tracker.Configuration(CommonEnv.context)
                        .setAppGuid(appGuid)
                        .setAttributionUpdateListener(new AttributionListener(this))
        );


        TaskRunner.schedule(2, new RefreshTask(this));
    }

    /**
     * Reads the timestamp in seconds, falls back to install.timestamp, and converts it to
     * milliseconds. With no timestamp, ts stays 0, delta equals the whole current epoch time, and
     * the payload counts as expired. Example: a timestamp 3600 seconds old gives a delta of
     * 3,600,000 ms, which is below the 86,400,000 ms day limit, so the payload is fresh. A
     * timestamp in the future is reported as a time error but is still accepted.
     */
    public final boolean isFresh(JSONObject json) {
        long ts = json.optLong("timestamp", 0);
        if (ts <= 0) {
            JSONObject install = json.optJSONObject("install");
            if (install != null) {
                ts = install.optLong("timestamp", 0);
            }
        }
        ts *= 1000;

        long delta = System.currentTimeMillis() - ts;
        if (delta > 24 * 3600 * 1000) {
            AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("kochava_expired");
            event.put("attribution", json.toString());
            event.send();
            return false;
        }
        if (delta < 0) {
            AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("kochava_time_error");
            event.put("attribution", json.toString());
            event.send();
        }
        return true;
    }
}
