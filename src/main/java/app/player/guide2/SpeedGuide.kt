package app.player.guide2

import com.player.ui.R

/** The guide's first step: stored as done when the guide starts, so the guide opens on the next one. */
class SpeedGuide(sessionTag: String) :
    AnchorBubbleGuide(sessionTag, 0, R.id.rate_video, R.string.player_ui_bubble_speed, "speed")
