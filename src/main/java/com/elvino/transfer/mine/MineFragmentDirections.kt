/*
 * Navigation directions built by hand: each companion function wraps its argument in a private
 * data class that gives the navigation component an action id and a Bundle of arguments.
 */
package com.elvino.transfer.mine

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

/** Mine's navigation actions with arguments (res/xml/nav_main.xml), written by hand in the style of app.nav. */
class MineFragmentDirections private constructor() {

    /**
     * Being a data class, two directions with the same flag compare equal.
     */
    private data class ActionMineToPersonalInfo(val isFirstReceive: Boolean) : NavDirections {
        override fun getActionId(): Int = R.id.action_mine_to_personal_info
        /**
         * The bundle key must match the argument name declared for the destination.
         */
        override fun getArguments(): Bundle = Bundle().apply { putBoolean("isFirstReceive", isFirstReceive) }
    }

    private data class ActionMineToShare(val from: String) : NavDirections {
        override fun getActionId(): Int = R.id.action_mine_to_share
        override fun getArguments(): Bundle = Bundle().apply { putString("from", from) }
    }

    companion object {
        /**
         * Returning NavDirections keeps the private classes hidden from callers.
         */
        fun actionMineToPersonalInfo(isFirstReceive: Boolean): NavDirections = ActionMineToPersonalInfo(isFirstReceive)

        fun actionMineToShare(from: String): NavDirections = ActionMineToShare(from)
    }
}
