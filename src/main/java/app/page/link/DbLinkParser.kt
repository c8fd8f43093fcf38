package app.page.link

import android.content.Intent

/** A deep link that opened the app: its path (as "/main") and the page it asks for (query "target"). */
object DbLinkParser {

    data class Entity(val path: String?, val target: String?)

    @JvmStatic
    fun parse(intent: Intent?): Entity? {
        val uri = intent?.data ?: return null
        return Entity(uri.path, uri.getQueryParameter("target"))
    }
}
