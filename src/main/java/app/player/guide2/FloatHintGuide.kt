package app.player.guide2

import com.player.ui.R

/** Shows while the float window is up; the guide goes on past it when the player returns to full screen. */
class FloatHintGuide(sessionTag: String) :
    AnchorBubbleGuide(sessionTag, 5, R.id.player_enter_float_screen, R.string.player_ui_bubble_float_hint, "float_hint")
