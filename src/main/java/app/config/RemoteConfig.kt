package app.config

import android.annotation.SuppressLint
import android.content.Context
import app.util.GsonUtils
import java.lang.reflect.Type
import org.json.JSONObject

/**
 * The remote config by module and function, as the app keeps it in prefs (file "remote_config",
 * one JSON object per "module/function", the same store as SPConfigService). A value that is absent
 * reads as its default. appContext is set by init at start.
 */
@SuppressLint("StaticFieldLeak")
object RemoteConfig {
    @JvmField val instance = this

    @JvmField var appContext: Context? = null

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun getFunction(module: String, function: String): Function {
        val text = appContext?.getSharedPreferences("remote_config", Context.MODE_PRIVATE)
            ?.getString("$module/$function", null)
        return Function(try { text?.let { JSONObject(it) } ?: defaults().optJSONObject("$module/$function") ?: JSONObject() } catch (e: Exception) { JSONObject() })
    }

    /** The config the app ships (asset remote_config_default.json), for what the prefs don't hold. */
    private fun defaults(): JSONObject = try {
        JSONObject(appContext!!.assets.open("remote_config_default.json").bufferedReader().use { it.readText() })
    } catch (e: Exception) {
        JSONObject()
    }

    // The same config under the names the subtitle search uses.
    val configManager: RemoteConfig get() = this

    fun getFunctionConfig(module: String, function: String) = getFunction(module, function)

    // The same config under the names the subtitle translation uses.
    val initialized: Boolean get() = appContext != null

    fun getConfigStore(module: String, function: String) = getFunction(module, function)

    class Function(private val json: JSONObject) {
        fun getInt(key: String, def: Int) = json.optInt(key, def)
        fun getLong(key: String, def: Long) = json.optLong(key, def)
        fun getBoolean(key: String, def: Boolean) = json.optBoolean(key, def)
        fun getString(key: String, def: String?): String? = if (json.has(key)) json.optString(key) else def
        fun readString(key: String): String? = getString(key, null)
        fun <T> getObject(key: String, type: Type, def: T): T =
            if (json.has(key)) GsonUtils.gson.fromJson<T>(json.get(key).toString(), type) ?: def else def
        fun <T> getValue(key: String, type: Type, def: T): T = getObject(key, type, def)
        fun <T> getList(key: String, type: Type, def: List<T>): List<T> = getObject(key, type, def)
    }
}
