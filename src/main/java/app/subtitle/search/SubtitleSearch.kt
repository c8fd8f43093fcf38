package app.subtitle.search

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.common.CommonEnv
import app.common.core.task.executor.TaskExecutor
import app.subtitle.model.SubtitleItem
import com.player.ui.R
import org.json.JSONArray
import java.net.HttpURLConnection
import java.net.URL

/**
 * The online subtitle search. It asks the subtitle server (setting: prefs "server", key
 * "subtitle_url", else the string subtitle_server_url) for the subtitles whose name matches a
 * query in the given languages, sending one of the user agents the remote config allows, and hands
 * the results to the callback on the main thread (false when the request failed).
 */
object SubtitleSearch {

    @JvmStatic
    var userAgentList: List<String> = emptyList()

    @JvmStatic
    fun serverUrl(): String {
        val context = CommonEnv.getContext()
        return context.getSharedPreferences("server", Context.MODE_PRIVATE)
            .getString("subtitle_url", null) ?: context.getString(R.string.subtitle_server_url)
    }

    @JvmStatic
    fun search(languages: String, query: String, page: Int, callback: (List<SubtitleItem>, Boolean) -> Unit) {
        val url = "${serverUrl()}search?languages=${Uri.encode(languages)}&query=$query&page=$page"
        val agents = userAgentList
        TaskExecutor.runOnWorker {
            val result = try {
                val agent = agents.random()
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.setRequestProperty("User-Agent", agent)
                val json = JSONArray(connection.inputStream.bufferedReader().use { it.readText() })
                (0 until json.length()).map { json.getJSONObject(it) }.map {
                    SubtitleItem(it.optString("name"), it.optString("desc"), it.optString("size"),
                        it.optLong("time_ms"), it.optString("format"), it.optString("url"))
                }
            } catch (e: Exception) {
                null
            }
            Handler(Looper.getMainLooper()).post { callback(result ?: emptyList(), result != null) }
        }
    }
}
