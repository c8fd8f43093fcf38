/*
 * Guide step 3: a bubble on the music button, reported as page "audio".
 */
package app.player.guide2

import com.player.ui.R

class AudioGuide(sessionTag: String) :
    AnchorBubbleGuide(sessionTag, 3, R.id.music, R.string.player_ui_bubble_audio, "audio")
