/*
 * Guide step 2: a bubble on the float-screen button, reported as page "float".
 */
package app.player.guide2

import com.player.ui.R

class FloatGuide(sessionTag: String) :
    AnchorBubbleGuide(sessionTag, 2, R.id.player_enter_float_screen, R.string.player_ui_bubble_float, "float")
