/*
 * Guide step 10: a bubble on the lock button, reported as page "lock".
 */
package app.player.guide2

import com.player.ui.R

class LockGuide(sessionTag: String) :
    AnchorBubbleGuide(sessionTag, 10, R.id.lock, R.string.player_ui_bubble_lock, "lock")
