/*
 * Serves as the click callback for two receive-screen actions, picked by kind. Kind 0 tags the
 * invite-install view model with the receive page and opens invite-install. Kind 1 logs an
 * analytics event and opens the manual hotspot creation screen.
 */
package com.elvino.transfer.receive

import android.view.View
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.nav.ActionReceiveToInviteInstall
import app.util.Analytics
import com.dorverel.share.transfer.R

class ReceiveFragmentClickHandler(private val kind: Int, private val target: Any) : Function1<View, Unit> {
    override fun invoke(v: View) {
        // Both kinds require target to be a ReceiveFragment, and any other kind throws
        // NullPointerException.
        when (kind) {
            0 -> {
                val frag = target as ReceiveFragment
                frag.inviteInstallViewModel.fromPage = "FROM_RECEIVE"
                val listener = frag.mainReceiveListener
                // When the listener is null, nothing navigates, but fromPage has already been
                // changed.
                if (listener != null) {
                    listener.getFragment().navigate(ActionReceiveToInviteInstall("receive"))
                }
            }
            1 -> {
                val frag = target as ReceiveFragment
                val page = frag.pageName()
                Analytics.EventTracker.trackEvent("hotspot_fail_menu", page, null)
                val listener = frag.mainReceiveListener
                // When the listener is null, the analytics event is still recorded even though no
                // navigation happens.
                if (listener != null) {
                    val i = R.id.action_receive_to_manual_create_hotspot
                    val directions: NavDirections = ActionOnlyNavDirections(i)
                    listener.getFragment().navigate(directions)
                }
            }
            else -> throw NullPointerException()
        }
    }
}
