/*
 * Notified when the available tracks change.
 */
package player.presenter

interface TracksListener {
    fun onTracksChanged()
}
