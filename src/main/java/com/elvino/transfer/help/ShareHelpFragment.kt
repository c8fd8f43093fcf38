package com.elvino.transfer.help

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.elvino.transfer.R
import com.elvino.transfer.base.BaseFragment

/**
 * The help page on how to send and receive (Home's guide icon, the connection hub's menu, the invite
 * and received-files pages). With isHasInviteButton it also offers inviting a friend to install.
 */
class ShareHelpFragment : BaseFragment(R.layout.frag_share_help) {

    override fun getNavigateId() = R.id.shareHelpFragment

    override fun pageName() = "help"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.barBackIv).setOnClickListener { onBackPressed() }
        val inviteTv = view.findViewById<View>(R.id.inviteTv)
        inviteTv.visibility = if (arguments?.getBoolean("isHasInviteButton") == true) View.VISIBLE else View.GONE
        inviteTv.setOnClickListener {
            navigate(R.id.inviteInstallFragment, bundleOf("from" to (arguments?.getString("from") ?: pageName())))
        }
    }
}
