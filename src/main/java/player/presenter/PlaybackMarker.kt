/*
 * Declares an empty marker interface with no members.
 */
package player.presenter

interface PlaybackMarker
