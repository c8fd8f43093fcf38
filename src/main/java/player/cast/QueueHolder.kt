/*
 * One shared holder, built lazily on the first getInstance, keeps a mutable playlist and history
 * that any caller may replace or change.
 */
package player.cast

import app.player.local.VideoInfo2

class QueueHolder {
    var playlist: MutableList<VideoInfo2> = mutableListOf()
    var history: MutableList<VideoInfo2> = mutableListOf()

    companion object {
        private val INSTANCE: QueueHolder by lazy { QueueHolder() }

        @JvmStatic
        fun getInstance(): QueueHolder {
            return INSTANCE
        }
    }
}
