/*
 * Guide step 6: a bubble on the subtitle button, reported as page "subtitle".
 */
package app.player.guide2

import com.player.ui.R

class SubtitleGuide(sessionTag: String) :
    AnchorBubbleGuide(sessionTag, 6, R.id.ivSubTitle, R.string.player_ui_bubble_subtitle, "subtitle")
