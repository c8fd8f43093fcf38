/*
 * Shows one document entry in a recent-files list. bind fills in the name, a description and a
 * type icon, and shows a checkbox only while the shared edit-mode flag is true. Selection lives in
 * SenderFileSelectedViewModel and edit mode in EditModeViewModel; the holder reads both at bind
 * time and writes to both from its click listeners. A long press starts edit mode by selecting the
 * file. A plain click either toggles selection in edit mode or opens the file from disk. The
 * listeners are set again on every bind, so a recycled holder acts only on the file it was last
 * bound to.
 */
package com.elvino.transfer.recent.viewholder

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.common.FileTypeChecker
import app.navigation.FileEventTracker
import app.util.Analytics
import app.util.AppConfig
import app.util.FileOpener
import app.util.ResourceUtils
import app.files.model.LocalFile
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import kotlinx.android.extensions.LayoutContainer
import java.io.File
import com.elvino.transfer.R as TransferR

class CategoryDocsHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    companion object {

        val SUFFIX_DOC = arrayOf("doc", "docx")
        val SUFFIX_PPT = arrayOf("ppt", "pptx")
        val SUFFIX_EXCEL = arrayOf("xls", "xlsx")
        val SUFFIX_TXT = arrayOf("txt", "log", "ini", "lrc")

        val CLICK_MARK_CHECK = "check"
        val CLICK_MARK_OPEN = "open"
    }

    lateinit var mediaFile: MediaFile

    fun bind(pfile: LocalFile, editModeViewModel: EditModeViewModel
             , senderFileSelectedViewModel: SenderFileSelectedViewModel) {
        containerView.findViewById<TextView>(TransferR.id.nameTv).text = pfile.name
        // A null description from AppConfig.describe becomes an empty string, so a recycled row
        // never keeps the previous file's text.
        val subName = AppConfig.describe(pfile.fileName) ?: ""
        containerView.findViewById<TextView>(TransferR.id.descTv).text = subName
        // Starts from the unknown-file icon, then each type check below may replace it. The checks
        // run in the order doc, excel, ppt, pdf, txt, so if more than one matched, the later one
        // would win.
        containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv).setImageResource(R.mipmap.ic_file_unknow)
        if (FileTypeChecker.FileNameUtils.isDoc(pfile.extension)) {
            containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv).setImageResource(R.mipmap.ic_file_words)
        }
        if (FileTypeChecker.FileNameUtils.isExcel(pfile.extension)) {
            containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv).setImageResource(R.mipmap.ic_file_excel)
        }
        if (FileTypeChecker.FileNameUtils.isPpt(pfile.extension)) {
            containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv).setImageResource(R.mipmap.ic_file_ppt)
        }
        if (FileTypeChecker.FileNameUtils.isPdf(pfile.extension)) {
            containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv).setImageResource(R.mipmap.ic_file_pdf)
        }
        if (FileTypeChecker.FileNameUtils.isTxt(pfile.extension)) {
            containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv).setImageResource(R.mipmap.ic_file_txt)
        }

        // Only an exact true counts as edit mode; false or a not-yet-set null value hides the
        // checkbox.
        if (editModeViewModel.enterEditMode.value == true) {
            containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv).visibility = View.VISIBLE
            // The checkbox image mirrors the shared selection state, so it is redrawn on every
            // bind rather than kept in the holder.
            if (senderFileSelectedViewModel.isSelect(pfile)) {
                containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv).setImageResource(R.mipmap.ic_box_selected)
            } else {
                containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv).setImageResource(R.mipmap.ic_box_select)
            }
        } else {
            containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv).visibility = View.GONE
        }

        // A long press selects this file under the "recent" source, records the event with the
        // page name, and switches edit mode on. Returning true consumes the press, so the plain
        // click listener does not also run.
        containerView.setOnLongClickListener {
            senderFileSelectedViewModel.selectFile(pfile, "recent")
            val args = mutableMapOf("c1" to editModeViewModel.pageName)
            args["act"] = "long_click_file_edit"
            Analytics.instance.track("act_click", args)
            editModeViewModel.enterEditMode(true)

            true
        }
        containerView.setOnClickListener {
            // In edit mode a click toggles this file's selection, and enterEditMode(true) is
            // called again in both branches, keeping the mode on.
            if (editModeViewModel.enterEditMode.value == true) {
                if (senderFileSelectedViewModel.isSelect(pfile)) {
                    senderFileSelectedViewModel.unSelectFile(pfile)
                    editModeViewModel.enterEditMode(true)
                } else {
                    senderFileSelectedViewModel.selectFile(pfile, "recent")
                    editModeViewModel.enterEditMode(true)
                }
            } else {
                // The file may have been removed since the list was built, so its existence is
                // checked on disk before opening.
                if (File(pfile.path()).exists()) {
                    // A blank extension falls back to one taken from the file name, so the open
                    // report still carries a type.
                    val ext = if (pfile.extension.isNotBlank()) pfile.extension else FileTypeChecker.FileNameUtils.extensionOf(
                        pfile.fileName
                    )
                    FileEventTracker.instance.reportFileOpen(
                        "docs", editModeViewModel.pageName
                        , ext, editModeViewModel.tabName
                    )
                    FileOpener.open(itemView.context, File(pfile.path()))
                } else {
                    // The toast uses the context from ResourceUtils rather than the item view's
                    // context.
                    Toast.makeText(ResourceUtils.getContext(), R.string.toast_file_deleted, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
