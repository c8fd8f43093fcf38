/*
 * Builds the NavDirections that Home hands to the NavController. Each factory pairs an action id
 * with the arguments that action's destination reads, under fixed Bundle keys. Actions without
 * arguments use ActionOnlyNavDirections, and the private data classes carry the rest.
 * TypeStateDirections and TabDirections each serve two actions by taking the action id as a field.
 */
package com.elvino.transfer.main

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

/** Home's navigation actions (res/xml/nav_main.xml), written by hand in the style of app.nav. */
class HomeFragmentDirections private constructor() {

    /**
     * The destination reads its argument by this Bundle key, so renaming the key here alone loses
     * the value.
     */
    private data class ActionHomeToInvite(val from: String) : NavDirections {
        override fun getActionId(): Int = R.id.action_home_to_invite
        override fun getArguments(): Bundle = Bundle().apply { putString("from", from) }
    }

    private data class ActionHomeToPermission(val isFirstReceive: Boolean) : NavDirections {
        override fun getActionId(): Int = R.id.action_home_to_permission
        override fun getArguments(): Bundle = Bundle().apply { putBoolean("isFirstReceive", isFirstReceive) }
    }

    /**
     * actionId is in the primary constructor, so it takes part in equals: receive and WLAN
     * directions with the same type and state stay different.
     */
    private data class TypeStateDirections(private val actionId: Int, val type: String, val state: String) : NavDirections {
        override fun getActionId(): Int = actionId
        override fun getArguments(): Bundle = Bundle().apply {
            putString("type", type)
            putString("state", state)
        }
    }

    /**
     * Serves both WhatsApp actions; only the action id tells them apart, and the tab index always
     * goes under "tabIndex".
     */
    private data class TabDirections(private val actionId: Int, val tabIndex: Int) : NavDirections {
        override fun getActionId(): Int = actionId
        override fun getArguments(): Bundle = Bundle().apply { putInt("tabIndex", tabIndex) }
    }

    companion object {
        fun actionHomeToMain(): NavDirections = ActionOnlyNavDirections(R.id.action_home_to_main)

        fun actionHomeToInvite(from: String): NavDirections = ActionHomeToInvite(from)

        /** The personal-info page shown before the first receive. */
        fun actionHomeToPermission(isFirstReceive: Boolean): NavDirections = ActionHomeToPermission(isFirstReceive)

        /**
         * Receive and WLAN pass the same two strings under the same keys; only the action id
         * chosen here differs.
         */
        fun actionHomeToReceive(type: String, state: String): NavDirections =
            TypeStateDirections(R.id.action_home_to_receive, type, state)

        fun actionHomeToReceiveRecord(): NavDirections = ActionOnlyNavDirections(R.id.action_home_to_receive_record)

        fun actionHomeToShareHelp(): NavDirections = ActionOnlyNavDirections(R.id.action_home_to_share_help)

        fun actionHomeToVdm(): NavDirections = ActionOnlyNavDirections(R.id.action_home_to_vdm)

        fun actionHomeToWhatsappStatus(tabIndex: Int): NavDirections =
            TabDirections(R.id.action_home_to_whatsapp_status, tabIndex)

        fun actionHomeToWhatsappFile(tabIndex: Int): NavDirections =
            TabDirections(R.id.action_home_to_whatsapp_file, tabIndex)

        fun actionHomeToWlan(type: String, state: String): NavDirections =
            TypeStateDirections(R.id.action_home_to_wlan, type, state)
    }
}
