/*
 * Single-method callback reporting the clicked view, its position and item.
 */
package video.notification.listener

import android.view.View

fun interface ItemClickListener<T> {
    fun onItemClick(view: View, position: Int, item: T)
}
