package com.dorverel.transfer.feature.player.ui.ui.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.player.ui.R

/** Why no TV shows up, and what to check. */
class CastDeviceHelpFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.tv_cast_device_list_help)
            .setMessage(R.string.tv_cast_device_help_text)
            .setPositiveButton(R.string.ok, null)
            .create()

    companion object {
        @JvmStatic
        fun newInstance(source: String) = CastDeviceHelpFragment().apply {
            arguments = Bundle().apply { putString("FROM", source) }
        }
    }
}
