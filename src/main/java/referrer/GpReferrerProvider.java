/*
 * Reads the install referrer from the Google Play Install Referrer library and turns it into
 * attribution data. start() builds or reuses a client and connects with this object as listener.
 * When setup finishes, a TaskRunner task reads the referrer details, ends the connection and drops
 * the client. The referrer and its timestamps are then stored in Prefs under "k_"-prefixed keys,
 * parsed, logged as an analytics event, and dispatched to historyMap. loadCached re-parses the
 * stored referrer string on later runs.
 */
package referrer;

import android.content.Context;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.dorverel.transfer.feature.channel.entity.GpReferrerEntity;

import app.main.shared.feature.channel.loader.base.BaseChannelLoader;
import app.main.shared.feature.channel.loader.parser.AttributionData;
import app.main.shared.feature.channel.loader.referrer.ReferrerInfoParser;
import app.main.shared.feature.channel.service.AppContextHolder;
import app.main.shared.feature.channel.service.ReferrerProvider;
import app.main.shared.feature.channel.util.Prefs;
import app.analytics.AnalyticsEvent;
import app.main.shared.library.base.util.thread.TaskRunner;
import app.util.AppHelper;

/**
 * Gp 渠道来源
 **/
public class GpReferrerProvider extends BaseChannelLoader implements InstallReferrerStateListener, ReferrerProvider {
    /**
     * Built by start() when absent and reused until the connection is ended.
     */
    public InstallReferrerClient installReferrerClient;

    @Override
    public void start() {
        // The client is built lazily, so a second start() while one exists reuses it.
        if(installReferrerClient == null) {
            Context context = AppHelper.getService(AppContextHolder.class).getContext();
            if(context == null) {
                // This check sits outside the try below, so a missing Context is thrown to the
                // caller of start().
                throw new IllegalArgumentException("Please provide a valid Context.");
            } else {
                installReferrerClient = InstallReferrerClient.newBuilder(context).build();
            }
        }
        try {
            // Errors raised while connecting are only printed; setup results come back through
            // onInstallReferrerSetupFinished.
            installReferrerClient.startConnection(this);
        } catch(Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void loadCached() {
        // Empty unless an earlier successful setup stored a referrer; only the string is parsed,
        // and nothing is dispatched from here.
        String referrer = Prefs.getString("k_referrer", "");
        if(!TextUtils.isEmpty(referrer)) {
            parseData(referrer);
            // Called before Prefs.preferences is read directly, rather than through a Prefs
            // getter.
            Prefs.ensureInit();
            GpReferrerEntity cachedEntity = new GpReferrerEntity(
                Prefs.preferences.getInt("k_response_code", 4),
                Prefs.getString("k_referrer", ""),
                Prefs.getLong("k_click_time", 0L),
                Prefs.getLong("k_install_time", 0L)
            );
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        // Only logs; no reconnection is tried, and the client stays assigned for the next start().
        AppHelper.logDebug("GpInstallReferrer", "Install Referrer service disconnected", new Object[0]);
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // The whole result handling runs in a TaskRunner task, so this callback returns at once.
        TaskRunner.execute(() -> {
            ReferrerDetails response = null;

            switch(responseCode) {
                // Only code 0, the library's OK result, reads referrer details; every other code
                // just logs, leaves response null, and so skips storing and dispatch.
                case 0: {
                    try {
                        AppHelper.logDebug("GpInstallReferrer", "InstallReferrer connected", new Object[0]);
                        // If this throws, response stays null, but the connection is still ended
                        // below.
                        response = installReferrerClient.getInstallReferrer();
                    } catch(Throwable th) {
                        th.printStackTrace();
                    }

                    try {
                        installReferrerClient.endConnection();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    // Clearing the field makes the next start() build a fresh client instead of
                    // reconnecting an ended one.
                    installReferrerClient = null;
                    break;
                }
                case 1: {
                    AppHelper.logInfo("GpInstallReferrer", "InstallReferrer not supported-1");
                    break;
                }
                case 2: {
                    AppHelper.logInfo("GpInstallReferrer", "InstallReferrer not supported-2");
                    break;
                }
                default: {
                    AppHelper.logInfo("GpInstallReferrer", "responseCode not found.");
                }
            }

            if(null != response) {
                try {
                    if(response.getInstallReferrer() != null) {
                        AppHelper.logDebug(
                                "GpInstallReferrer",
                                "InstallReferrer: %s, referer click time: %d, referer install time: %d",
                                response.getInstallReferrer(),
                                response.getReferrerClickTimestampSeconds(),
                                response.getInstallBeginTimestampSeconds()
                        );
                    }
                    // The library gives seconds; multiplying by 1000 stores milliseconds, e.g.
                    // 1,700,000,000 s becomes 1,700,000,000,000 ms.
                    long referrerClickTime = response.getReferrerClickTimestampSeconds() * 1000;
                    long referrerInstallTime = response.getInstallBeginTimestampSeconds() * 1000;
                    GpReferrerEntity entity = new GpReferrerEntity(
                            responseCode,
                            response.getInstallReferrer(),
                            referrerClickTime,
                            referrerInstallTime
                    );
                    // These keys are the ones loadCached reads back.
                    Prefs.putInt("k_response_code", responseCode);
                    Prefs.putString("k_referrer", response.getInstallReferrer());
                    Prefs.putLong("k_click_time", referrerClickTime);
                    Prefs.putLong("k_install_time", referrerInstallTime);

                    // Parses the live referrer string, the same value just stored under
                    // "k_referrer".
                    parseData(response.getInstallReferrer());//参数解析

                    // The service config is cast to AnalyticsEvent; a failed cast or send is
                    // caught below, after the Prefs writes and parsing have already happened.
                    AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("install_referrer");
                    event.put("referrer", response.getInstallReferrer());
                    event.send();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                // Placed after the catch, so a failure while storing, parsing or sending the event
                // does not skip dispatch, as long as attributionData is non-null.
                if (historyMap!=null && attributionData!=null){
                    historyMap.onAttribution(attributionData);
                }
            }
        });
    }

    @Override
    public AttributionData createParser(String param) {
        // Wraps the raw referrer string with this loader's own code, 0xea63.
        return new ReferrerInfoParser(0xea63, param);
    }

}
