/*
 * Receives referrer strings pushed through ReferrerListener, stores and parses them, and
 * dispatches attribution once both start() and a referrer have happened. started and
 * referrerReceived let either event come first: whichever comes second triggers
 * historyMap.onAttribution. loadCached parses a stored referrer but sets neither flag.
 */
package referrer;

import android.text.TextUtils;

import app.main.shared.feature.channel.loader.base.BaseChannelLoader;
import app.main.shared.feature.channel.loader.parser.AttributionData;
import app.main.shared.feature.channel.loader.parser.ReferrerListener;
import app.main.shared.feature.channel.loader.referrer.ReferrerInfoParser;
import app.main.shared.feature.channel.service.ReferrerReceiverMarker;
import app.main.shared.feature.channel.util.Prefs;
import app.analytics.AnalyticsEvent;
import app.util.AppHelper;

public class GpReferrerReceiver extends BaseChannelLoader implements ReferrerListener, ReferrerReceiverMarker {
    public boolean started = false;
    public boolean referrerReceived = false;

    @Override
    public void start() {
        started = true;
        // Covers a referrer that arrived before start(). A value restored only by loadCached does
        // not set referrerReceived, so it is not dispatched here.
        if(historyMap != null && attributionData != null && referrerReceived) {
            historyMap.onAttribution(attributionData);
        }
    }

    @Override
    public void loadCached() {
        String cachedReferrer = Prefs.getString("key_gp_referrer_info", "");
        if(TextUtils.isEmpty(cachedReferrer)) {
            return;
        }

        // Key "key_gp_referrer_info" is written by onReferrer.
        parseData(cachedReferrer);//参数解析
    }

    @Override
    public void onReferrer(String referrer) {
        // Empty or null referrers are dropped before any flag, event or cache write.
        if(TextUtils.isEmpty(referrer)) {
            return;
        }
        // Set before dispatch so a later start() can replay this referrer.
        referrerReceived = true;
        AppHelper.logVerbose(
                "GpReferrer",
                "onReceive: referrer: " + referrer + ", isStarted: " + started + ", dispatcher: "
                        + historyMap + ", parser: " + attributionData,
                new Object[0]
        );
        AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("gp_referrer");
        event.put("referrer", referrer);
        event.send();
        Prefs.putString("key_gp_referrer_info", referrer);
        parseData(referrer);//参数解析

        // Before start(), the referrer is stored and parsed but not dispatched; start() sends it
        // later.
        if(started) {
            if(historyMap != null && attributionData != null) {
                historyMap.onAttribution(attributionData);
            }
        }
    }

    @Override
    public AttributionData createParser(String param) {
        // Wraps the referrer string with this receiver's code, 0xea62.
        return new ReferrerInfoParser(0xea62, param);
    }

}
