/*
 * Shows the app's icon, name and version, all read from the package manager for this app's own
 * package, and a back button that leaves the page.
 */
package com.elvino.transfer.mine

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorverel.share.transfer.R
import com.elvino.transfer.base.BaseFragment

/** Mine's About row (action_mine_to_about): the app's name, icon and version, from the package manager. */
class AboutFragment : BaseFragment(R.layout.frag_about) {

    override fun getNavigateId(): Int = R.id.aboutFragment

    override fun pageName(): String = "about"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pm = requireContext().packageManager
        val info = requireContext().applicationInfo
        view.findViewById<ImageView>(R.id.appIconIv).setImageDrawable(pm.getApplicationIcon(info))
        view.findViewById<TextView>(R.id.appNameTv).text = pm.getApplicationLabel(info)
        // The versionName from the package info is put into the about_version string.
        view.findViewById<TextView>(R.id.versionTv).text =
            getString(R.string.about_version, pm.getPackageInfo(info.packageName, 0).versionName)
        view.findViewById<View>(R.id.backIv).setOnClickListener { onBackPressed() }
    }
}
