/*
 * Lazily created, synchronized singleton holding a list of activities, whose last element is
 * treated as the top.
 */
package e.a.a.a.a.c.util

import android.app.Activity
import app.main.modules.base.support.util.LazyUtils
import java.util.LinkedList

internal class ActivityStack private constructor() {

    @JvmField var activities: LinkedList<Activity>? = LinkedList()

    fun getTopActivity() : Activity? {
        // Gives null if the list field is null or the list is empty.
        val stack = activities ?: return null
        return if (stack.size > 0) {
            stack[stack.size - 1]
        } else null
    }

    companion object {
        @JvmField val instance = LazyUtils.lazyWithMode(LazyThreadSafetyMode.SYNCHRONIZED) {
            ActivityStack()
        }

        @JvmStatic fun getInstance() = instance.value
    }

}
