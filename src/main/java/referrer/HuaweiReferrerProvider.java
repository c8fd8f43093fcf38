/*
 * Reads the install referrer from the Huawei HMS install referrer client, in the same flow as the
 * Play provider. It stores the values under "hu_"-prefixed Prefs keys, sends an "install_referrer"
 * analytics event, and dispatches to historyMap. start() connects with this object as listener,
 * and the result is handled in a TaskRunner task. loadCached re-parses the stored string.
 */
package referrer;

import android.text.TextUtils;

import com.huawei.hms.ads.installreferrer.api.InstallReferrerClient;
import com.huawei.hms.ads.installreferrer.api.InstallReferrerStateListener;
import com.huawei.hms.ads.installreferrer.api.ReferrerDetails;
import com.dorverel.transfer.feature.channel.entity.GpReferrerEntity;

import app.main.shared.feature.channel.loader.base.BaseChannelLoader;
import app.main.shared.feature.channel.loader.parser.AttributionData;
import app.main.shared.feature.channel.loader.referrer.ReferrerInfoParser;
import app.main.shared.feature.channel.service.AppContextHolder;
import app.main.shared.feature.channel.service.HuaweiReferrerMarker;
import app.main.shared.feature.channel.util.Prefs;
import app.analytics.AnalyticsEvent;
import app.main.shared.library.base.util.thread.TaskRunner;
import app.util.AppHelper;

public class HuaweiReferrerProvider extends BaseChannelLoader implements InstallReferrerStateListener, HuaweiReferrerMarker {
    public InstallReferrerClient installReferrerClient;

    @Override
    public void start() {
        if(installReferrerClient == null) {
            // No null check on the Context here; the builder gets whatever AppContextHolder
            // returns.
            installReferrerClient = InstallReferrerClient.newBuilder(AppHelper.getService(AppContextHolder.class).getContext()).build();
        }
        try {
            // Only errors thrown by the connect call are caught; results arrive through
            // onInstallReferrerSetupFinished.
            installReferrerClient.startConnection(this);
        } catch(Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void loadCached() {
        // Key "hu_referrer" is filled only after a setup that returned code 0 with readable
        // details.
        String referrer = Prefs.getString("hu_referrer", "");
        if(!TextUtils.isEmpty(referrer)) {
            parseData(referrer);
            // Called before Prefs.preferences is read directly.
            Prefs.ensureInit();
            GpReferrerEntity cachedEntity = new GpReferrerEntity(
                    Prefs.preferences.getInt("hu_response_code", 4),
                    Prefs.getString("hu_referrer", ""),
                    Prefs.getLong("hu_click_time", 0L),
                    Prefs.getLong("hu_install_time", 0L)
            );
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        // Only logs; there is no reconnection.
        AppHelper.logDebug("HuaweiInstallReferrer", "Install Referrer service disconnected", new Object[0]);
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Result handling runs in a TaskRunner task, away from the listener callback.
        TaskRunner.execute(() -> {
            ReferrerDetails response = null;

            switch(responseCode) {
                // Only code 0 reads details; other codes only log, and with response null nothing
                // is stored or dispatched.
                case 0: {
                    try {
                        AppHelper.logDebug("HuaweiInstallReferrer", "InstallReferrer connected", new Object[0]);
                        response = installReferrerClient.getInstallReferrer();
                    } catch(Throwable th) {
                        th.printStackTrace();
                    }

                    try {
                        // The connection is ended even if reading failed.
                        installReferrerClient.endConnection();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    // The field is not cleared, so a later start() calls startConnection on this
                    // same client instance.
                    break;
                }
                case 1: {
                    AppHelper.logInfo("HuaweiInstallReferrer", "InstallReferrer not supported-1");
                    break;
                }
                case 2: {
                    AppHelper.logInfo("HuaweiInstallReferrer", "InstallReferrer not supported-2");
                    break;
                }
                default: {
                    AppHelper.logInfo("HuaweiInstallReferrer", "responseCode not found.");
                }
            }

            // Unlike the Play provider, this block has no try/catch, so an exception here also
            // skips the dispatch at its end.
            if(null != response) {
                if(response.getInstallReferrer() != null) {
                    AppHelper.logDebug(
                            "HuaweiInstallReferrer",
                            "InstallReferrer: %s, referer click time: %d, referer install time: %d",
                            response.getInstallReferrer(),
                            response.getReferrerClickTimestampSeconds(),
                            response.getInstallBeginTimestampSeconds()
                    );
                }
                // Seconds are converted to milliseconds, e.g. 1,700,000,000 s becomes
                // 1,700,000,000,000 ms.
                long referrerClickTime = response.getReferrerClickTimestampSeconds() * 1000;
                long referrerInstallTime = response.getInstallBeginTimestampSeconds() * 1000;
                GpReferrerEntity entity = new GpReferrerEntity(
                        responseCode,
                        response.getInstallReferrer(),
                        referrerClickTime,
                        referrerInstallTime
                );
                // These four keys mirror what loadCached reads.
                Prefs.putInt("hu_response_code", responseCode);
                Prefs.putString("hu_referrer", response.getInstallReferrer());
                Prefs.putLong("hu_click_time", referrerClickTime);
                Prefs.putLong("hu_install_time", referrerInstallTime);

                parseData(response.getInstallReferrer());//参数解析

                AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("install_referrer");
                event.put("referrer", response.getInstallReferrer());
                event.send();
                // Dispatches only when a dispatcher is set and parsing has produced
                // attributionData.
                if (historyMap!=null && attributionData!=null){
                    historyMap.onAttribution(attributionData);
                }
            }
        });
    }

    @Override
    public AttributionData createParser(String param) {
        // Wraps the referrer string with this provider's code, 0xea64.
        return new ReferrerInfoParser(0xea64, param);
    }
}
