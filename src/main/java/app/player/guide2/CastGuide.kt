/*
 * Guide step 8: a bubble on the More button, reported as page "cast".
 */
package app.player.guide2

import com.player.ui.R

class CastGuide(sessionTag: String) :
    AnchorBubbleGuide(sessionTag, 8, R.id.video_More, R.string.player_ui_bubble_cast, "cast")
