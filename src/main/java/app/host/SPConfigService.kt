package app.host

import android.content.Context
import org.json.JSONException
import org.json.JSONObject

/**
 * The remote config as the app keeps it in prefs: file "remote_config", one JSON object per
 * "section/key". An entry that is absent reads every value as its default.
 */
class SPConfigService(private val context: Context) : ISPService {

    override fun getRemoteConfig(section: String, key: String): IConfigReader {
        val text = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE).getString("$section/$key", null)
        val json = try {
            if (text == null) JSONObject() else JSONObject(text)
        } catch (e: JSONException) {
            JSONObject()
        }
        return JsonConfigReader(json)
    }

    private class JsonConfigReader(private val json: JSONObject) : IConfigReader {
        override fun getInt(key: String, defaultValue: Int) = json.optInt(key, defaultValue)
        override fun getDouble(key: String, defaultValue: Double) = json.optDouble(key, defaultValue)
        override fun getString(key: String, defaultValue: String?) = if (json.has(key)) json.optString(key) else defaultValue
        override fun getBoolean(key: String, defaultValue: Boolean) = json.optBoolean(key, defaultValue)
    }
}
