/*
 * Reads Dsp attribution parameters held by BaseParamParser. Channel and sub-channel come from
 * getParam under the keys "cha" and "sub", getParamMap turns the whole JSON parameter string into
 * a flat string map, and getRequestCode reports a fixed code.
 */
package dsp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.main.shared.feature.channel.loader.parser.BaseParamParser;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DspAttributionParser extends BaseParamParser {
    public DspAttributionParser(String param) {
        super(param);
    }

    @Override
    public String getChannel() {
        return getParam("cha");
    }

    @Override
    public Map<String, String> getParamMap() {
        // Stays null when paramJson is null or empty, so callers get null rather than an empty
        // map; Gson throws on malformed JSON.
        Map<String, String> map = null;
        if(!TextUtils.isEmpty(paramJson)) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the full HashMap<String, String> type at
            // runtime, so Gson builds a string-to-string map instead of a raw one.
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            map = gson.fromJson(paramJson, type);
        }
        return map;
    }

    @Override
    public String getSubChannel() {
        return getParam("sub");
    }

    @Override
    public int getRequestCode() {
        // A constant, distinct from the codes the referrer loaders in this document pass to
        // ReferrerInfoParser.
        return 0xea68;
    }
}
