package app.ad.core.cache

import app.ad.core.AdLoader
import java.util.concurrent.ConcurrentHashMap

/**
 * Ads loaded ahead of the screens that show them: the loader of each placement, and its load state
 * (1 while loading, 0 otherwise).
 */
object AdCache {
    val loaders: MutableMap<String, AdLoader> = ConcurrentHashMap()
    val loadStates: MutableMap<String, Int> = ConcurrentHashMap()
}
