/*
 * Base class for the recent-files fragments: it gets a page view model of the subclass's chosen
 * type, plus a selection view model, from the activity's ViewModelProvider, so sibling fragments
 * in the same activity share them. onStart puts the subclass's page name into that page view
 * model, and the same name is attached to the share analytics event. shareFile sends the shared
 * selection to other apps through the system chooser, or shows a toast when nothing is selected.
 */
package com.elvino.transfer.recent

import android.Manifest
import android.content.Intent
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import app.hotspot.PermissionHelper
import app.sender.FileSenderLauncher
import app.util.Analytics
import app.util.FileOpener
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.main.viewmodel.ClickSendOrReceiveVM
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.dorverel.share.transfer.R
import java.io.File

/**
 * vmClass picks the concrete page view model; it is only read lazily, the first time
 * baseRecentFragmentVM is used.
 */
open class BaseRecentFragment<T : BaseRecentFragmentVM>(@LayoutRes layoutRes: Int, vmClass: Class<T>) :
        BaseFragment(layoutRes) {

    val senderFileSelectedViewModel: SenderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderFileSelectedViewModel::class.java)
    }

    /**
     * Scoped to this fragment, unlike the other view models here, so each fragment instance gets
     * its own copy.
     */
    val clickSendOrReceiveVM: ClickSendOrReceiveVM by lazy {
        ViewModelProvider(this).get(ClickSendOrReceiveVM::class.java)
    }

    val senderSettingLauncher = FileSenderLauncher(this)
    val normalPermissionHelper = PermissionHelper(this)
    val permissionArray: Array<String> by lazy {
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    val baseRecentFragmentVM: T by lazy {
        ViewModelProvider(requireActivity()).get(vmClass)
    }

    /**
     * The page name is stored before super.onStart() runs, so any code reached from the base
     * onStart already sees the current page's name.
     */
    override fun onStart() {
        baseRecentFragmentVM.pageName = pageName()
        super.onStart()
    }

    /**
     * Returns true when a share chooser was started and false when the selection was empty; for
     * example, with 3 selected files the intent carries 3 Uris.
     */
    fun shareFile(): Boolean {
        if (senderFileSelectedViewModel.fileCount > 0) {
            // Other apps read the files through the app's FileProvider, as content Uris.
            val uris = ArrayList(senderFileSelectedViewModel.selectFileList.map { e ->
                FileProvider.getUriForFile(requireContext(), FileOpener.AUTHORITY, File(e.filePath)) })
            val share = Intent()
            share.action = Intent.ACTION_SEND_MULTIPLE
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            // The wildcard type lets the chooser offer apps for mixed file kinds in one share.
            share.type = "*/*"
            Analytics.track("edit_more_shareon", pageName(), null)
            // The selection is cleared before the chooser opens, so it is already empty whether or
            // not the user finishes the share.
            senderFileSelectedViewModel.clearSelectFileList()
            startActivity(Intent.createChooser(share, null))
            return true
        }else {
            Toast.makeText(
                requireActivity(), getString(R.string.text_please_select_file),
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
    }

}
