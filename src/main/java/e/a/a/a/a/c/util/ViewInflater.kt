/*
 * Inflates a layout resource for a context, with a weak-keyed cache from contexts to objects whose
 * entries can drop once a context is no longer referenced elsewhere.
 */
package e.a.a.a.a.c.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.main.modules.base.support.util.LazyUtils
import java.util.WeakHashMap

class ViewInflater {

    companion object {

        private val contextCache = LazyUtils.lazyDefault {
            WeakHashMap<Context, Any?>()
        }

        fun inflateSync2(context: Context, who: String, layoutResId: Int, parent: ViewGroup?): View {
            val bootstrap: PlayerBootstrap? = contextCache.value[context] as PlayerBootstrap?
            if (bootstrap != null) {
                val startTime = System.currentTimeMillis()

                // A context with a registered bootstrap is not handled here
                throw NullPointerException()
            } else {
                // Passing the parent with attachToRoot false applies its layout params without
                // adding the view, so the caller must attach it.
                return LayoutInflater
                    .from(context)
                    .inflate(layoutResId, parent, false)
            }
        }

    }

}
