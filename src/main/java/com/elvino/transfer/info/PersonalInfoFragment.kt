package com.elvino.transfer.info

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import app.util.AppHelper
import app.util.AvatarUtils
import com.dorverel.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.info.viewmodel.PersonalInfoViewModel

/**
 * Personal info (from Mine, and before the first receive, isFirstReceive): this phone's avatar,
 * its brand's icon, and the name other phones see. Save keeps the name where AppHelper reads it
 * and hands it to PersonalInfoViewModel, which Mine and the receive page follow; before the first
 * receive it then goes on to the receive.
 */
class PersonalInfoFragment : BaseFragment(R.layout.frag_personal_info) {

    private val personalInfoViewModel by lazy { ViewModelProvider(requireActivity()).get(PersonalInfoViewModel::class.java) }

    override fun getNavigateId(): Int = R.id.personalInfoFragment

    override fun pageName(): String = "personal_info"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.avatarImage).setImageResource(AvatarUtils.getAvatarRes())
        val nameEt = view.findViewById<EditText>(R.id.nameEt)
        nameEt.setText(AppHelper.getUserName())
        view.findViewById<View>(R.id.backIv).setOnClickListener { onBackPressed() }
        view.findViewById<View>(R.id.saveTv).setOnClickListener { save(nameEt.text.toString().trim()) }
    }

    private fun save(name: String) {
        if (name.isEmpty()) return
        AppHelper.userName = name
        requireContext().getSharedPreferences("spfile", 0).edit().putString("username", name).apply()
        personalInfoViewModel.usernameLiveData.value = name
        if (requireArguments().getBoolean("isFirstReceive")) {
            navigate(R.id.action_personal_info_to_receive, Bundle().apply {
                putString("type", "TYPE_RECEIVE")
                putString("state", "STATE_NORMAL")
            })
        } else {
            onBackPressed()
        }
    }
}
