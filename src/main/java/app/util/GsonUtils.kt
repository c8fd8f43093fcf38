package app.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** JSON through one shared Gson. */
object GsonUtils {

    @JvmField
    val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T? = if (json.isNullOrEmpty()) null else gson.fromJson(json, type)

    @JvmStatic
    fun <T> parseJsonList(json: String?, type: Class<T>): List<T> =
        if (json.isNullOrEmpty()) emptyList()
        else gson.fromJson(json, TypeToken.getParameterized(List::class.java, type).type) ?: emptyList()
}
