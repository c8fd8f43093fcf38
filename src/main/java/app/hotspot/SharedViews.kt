/*
 * Holds a preload flag and four mutable view lists as process-wide state, shared by any code that
 * reads this object.
 */
package app.hotspot

import android.view.View

object SharedViews {
    var isPreloaded = false

    val instance: SharedViews? = null

    val visibleViews: MutableList<View> = ArrayList<View>()
    val hiddenViews: MutableList<View> = ArrayList<View>()
    val pendingViews: MutableList<View> = ArrayList<View>()
    val loadingViews: MutableList<View> = ArrayList<View>()
}
