/*
 * A single-method contract: tryShow gets a context and a callback and answers with a Boolean.
 */
package player.cast

import android.content.Context

interface CastActionHandler {
    fun tryShow(context: Context, callback: () -> Unit): Boolean
}
