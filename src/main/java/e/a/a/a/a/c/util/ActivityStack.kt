package e.a.a.a.a.c.util

import android.app.Activity
import app.main.modules.base.support.util.LazyUtils
import java.util.LinkedList

/**
 * A single instance, created lazily with synchronized initialization.
 */
internal class ActivityStack private constructor() {

    private var activityStack: LinkedList<Activity>? = LinkedList()

    /**
     * The last list element is the top. Returns null when the list is empty or missing.
     */
    fun getTopActivity() : Activity? {
        val stack = activityStack ?: return null
        return if (stack.size > 0) {
            stack[stack.size - 1]
        } else null
    }

    companion object {
        val instance by LazyUtils.lazyWithMode(LazyThreadSafetyMode.SYNCHRONIZED) {
            ActivityStack()
        }
    }

}
