/*
 * Gets Dsp attribution by sending the device's advertising ID to a server, then caches, parses and
 * dispatches the result. start() submits a task to TaskRunner that fetches the ID with
 * FetchGaidTask and passes it to requestAttribution. The response entity's string form is stored
 * under "key_dsp_attribution", handed to parseData, and reported to historyMap. loadCached parses
 * a value stored under the same key but does not dispatch it.
 */
package dsp;

import android.text.TextUtils;

import com.dorverel.transfer.feature.channel_dsp.entity.DspAttributionEntity;
import com.dorverel.transfer.library.base.entity.BaseRequestEntity;

import app.main.shared.feature.channel.loader.base.BaseChannelLoader;
import app.main.shared.feature.channel.loader.parser.AttributionData;
import app.common.CommonEnv;
import app.main.shared.feature.channel.service.Startable;
import app.player.media.util.FetchGaidTask;
import app.main.shared.feature.channel.util.Prefs;
import dsp.api.DspAttributionApi;
import app.main.module.feature.network.request.ApiServiceFactory;
import app.main.shared.library.base.util.thread.TaskRunner;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dsp 归因
 **/
public class DspAttributionTask extends BaseChannelLoader implements Startable {

    @Override
    public void start() {
        // The ID fetch and everything after it runs inside this submitted task, not on the caller
        // of start().
        TaskRunner.executeOn(0, new Runnable() {
            @Override
            public void run() {
                FetchGaidTask fetchGaidTask = new FetchGaidTask();
                fetchGaidTask.callback = new FetchGaidTask.GaidCallback() {
                    @Override
                    public void onGaidReceived(String advertisingId) {
                        requestAttribution(advertisingId);
                    }

                    // A failed ID lookup ends the chain silently: no request is sent and nothing
                    // is cached.
                    @Override
                    public void onGaidFailed() {
                    }
                };
                // Called directly, so the callback fires within this same task once the ID lookup
                // ends.
                fetchGaidTask.run();
            }
        });
    }

    @Override
    public void loadCached() {
        // An empty default means that with no earlier successful response, nothing is parsed.
        String cachedData = Prefs.getString("key_dsp_attribution", "");
        if (!TextUtils.isEmpty(cachedData)) {
            parseData(cachedData);//参数解析
        }
    }

    /**
     * Sends the ID as the single form field "gaid". The request is enqueued, so this returns
     * before any answer, and the results come back through onResponse.
     */
    public final void requestAttribution(String advertisingId) {
        DspAttributionApi api = new ApiServiceFactory(ApiServiceFactory.serverUrl(CommonEnv.getContext()))
                .create(DspAttributionApi.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("gaid", advertisingId);
        api.queryAttribution(hashMap).enqueue(new Callback<BaseRequestEntity<DspAttributionEntity>>() {
            @Override
            public void onResponse(Call<BaseRequestEntity<DspAttributionEntity>> call, Response<BaseRequestEntity<DspAttributionEntity>> response) {
                // A missing or non-2xx response, a null data entity, or an empty string form each
                // end the callback without changing the cache.
                if (response == null) {
                    return;
                }

                if (!response.isSuccessful()) {
                    return;
                }
                DspAttributionEntity dspAttributionEntity = response.body().getData();
                if (dspAttributionEntity == null){
                    return;
                }
                // The entity's toString() output becomes the parameter string, so
                // DspAttributionParser can only read it if toString yields JSON.
                String params = dspAttributionEntity.toString();
                if (TextUtils.isEmpty(params)) {
                    return;
                }
                // Stored before parsing, so loadCached on a later launch sees the same string that
                // is parsed now.
                Prefs.putString("key_dsp_attribution", params);
                parseData(params);
                // Dispatches whatever attributionData holds after parseData, and only if a
                // dispatcher is set.
                if (historyMap != null){
                    historyMap.onAttribution(attributionData);
                }
            }

            // Network errors are ignored, and no retry is made.
            @Override
            public void onFailure(Call<BaseRequestEntity<DspAttributionEntity>> call, Throwable t) {

            }
        });
    }

    @Override
    public AttributionData createParser(String param) {
        // Wraps the given string in a DspAttributionParser, which reads it as JSON.
        return new DspAttributionParser(param);
    }


}
