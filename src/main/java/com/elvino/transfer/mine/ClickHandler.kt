/*
 * Turns a click on one of the mine page's views into an analytics event and an action on the
 * owning MineFragment. MineFragment builds one handler per view with a fixed ordinal from 0 to 8,
 * and invoke switches on that ordinal on every click. Navigation goes through the fragment's
 * navigate method, while the rate, feedback and update entries open a dialog, a screen or a toast
 * directly.
 */
package com.elvino.transfer.mine

import android.view.View
import android.widget.Toast
import androidx.navigation.ActionOnlyNavDirections
import app.util.Analytics
import app.util.AppHelper as ApplicationUtils
import com.dorverel.share.transfer.R
import com.elvino.transfer.dialog.RateDialog
import app.config.RemoteConfig as FunctionConfig
import app.config.Preconditions
import common.feedback.FeedbackNavigation
import sdk.update.Update

/**
 * Click action for the mine page; [ordinal] selects which view was clicked.
 */
class ClickHandler(private val ordinal: Int, private val mineFragment: MineFragment) : Function1<View, Unit> {

    override fun invoke(it: View) {
        // Ordinals 0, 1 and 2 (avatar, name row and edit-name icon) behave identically: they log
        // main_personal_info and open personal info through editAvatar. Ordinals 3 and 4 navigate
        // without logging an event. Any ordinal outside 0 to 8 throws NullPointerException.
        when (ordinal) {
            0 -> {
                Analytics.onEvent("act_click", linkedMapOf("act" to "main_personal_info"))
                mineFragment.editAvatar(it)
            }
            1 -> {
                Analytics.onEvent("act_click", linkedMapOf("act" to "main_personal_info"))
                mineFragment.editAvatar(it)
            }
            2 -> {
                Analytics.onEvent("act_click", linkedMapOf("act" to "main_personal_info"))
                mineFragment.editAvatar(it)
            }
            3 -> {
                mineFragment.navigate(MineFragmentDirections.actionMineToShare("main"))
            }
            4 -> {
                mineFragment.navigate(ActionOnlyNavDirections(R.id.action_mine_to_setting))
            }

            5 -> {
                Analytics.onEvent("act_click", linkedMapOf("act" to "main_rate"))
                RateDialog.show(mineFragment.requireContext(), mineFragment, -1, "menu")
            }
            6 -> {
                Analytics.onEvent("act_click", linkedMapOf("act" to "main_feedback"))
                val activity = mineFragment.requireActivity()
                Preconditions.checkNotNull(FunctionConfig.instance, "please call init method first")
                // The configured value is read but not used here.
                FunctionConfig.getFunction("app_ui", "feedback").getInt("show_faq_rate", 3)
                // The feedback screen is obtained as a FeedbackNavigation service and opened on
                // the hosting activity with the source "menu" and no extra data.
                ApplicationUtils.getService(FeedbackNavigation::class.java)
                    .openFeedback(activity, "menu", extra = null)
            }
            7 -> {
                Analytics.onEvent("act_click", linkedMapOf("act" to "main_update"))
                val hasUpdate = Update.update(mineFragment)
                // Update.update receives the fragment and returns a boolean; only when it returns
                // false is a short toast shown saying the current version is the latest.
                if (!hasUpdate) {
                    val message = mineFragment.context?.getString(R.string.current_version_is_latest)
                    Toast.makeText(mineFragment.context, message, Toast.LENGTH_SHORT).show()
                }
            }
            8 -> {
                Analytics.onEvent("act_click", linkedMapOf("act" to "main_about"))
                mineFragment.navigate(ActionOnlyNavDirections(R.id.action_mine_to_about))
            }
            else -> throw NullPointerException()
        }
    }
}
