package com.elvino.transfer.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Environment
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.dialog.showSdcardDialogTask
import app.util.Analytics
import app.util.AppHelper
import com.dorverel.share.transfer.R

/**
 * Where received files are saved: the phone's storage or the SD card (the app's folder on it),
 * the card only while it is mounted. [type] is the current choice (1 for the card), [state] the
 * card's storage state. OK saves the choice, then runs the positive callback.
 */
class SdcardDialog(private val type: Int = 0, private val state: String = Environment.MEDIA_UNKNOWN) : DialogFragment() {

    private var positive: ((SdcardDialog) -> Unit)? = null
    private var negative: (() -> Unit)? = null
    private var choice = type

    fun setPositiveCallback(callback: (SdcardDialog) -> Unit) = apply { positive = callback }

    fun setNegativeCallback(callback: () -> Unit) = apply { negative = callback }

    fun canCancelable(cancelable: Boolean) = apply { isCancelable = cancelable }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        val cardDir = sdcardDir(ctx)
        val mounted = state == Environment.MEDIA_MOUNTED && cardDir != null
        val items = if (mounted) {
            arrayOf(getString(R.string.sdcard_dialog_phone), getString(R.string.sdcard_dialog_card))
        } else {
            choice = 0
            arrayOf(getString(R.string.sdcard_dialog_phone))
        }
        return AlertDialog.Builder(ctx)
            .setTitle(R.string.sdcard_dialog_title)
            .setSingleChoiceItems(items, choice) { _, which -> choice = which }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                save(ctx, if (choice == 1) cardDir else null)
                positive?.invoke(this)
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> negative?.invoke() }
            .create()
    }

    private fun save(ctx: Context, cardDir: java.io.File?) {
        val path = cardDir?.absolutePath ?: AppHelper.getDefaultSavePath()
        val display = if (cardDir == null) AppHelper.getDefaultDisplayPath() else AppHelper.toDisplayPath(path)
        ctx.getSharedPreferences("spfile", 0).edit()
            .putString("save_path", path)
            .putString("display_save_path", display)
            .putInt("save_on_sdcard", if (cardDir == null) 0 else 1)
            .commit()
        AppHelper.savePath = null
        AppHelper.displaySavePath = null
    }

    companion object {
        /** The app's folder on the SD card, or null when there is no card. */
        fun sdcardDir(ctx: Context): java.io.File? = ContextCompat.getExternalFilesDirs(ctx, null).getOrNull(1)

        /** Asks from a screen ([from] names it), then runs [onDone] once a choice is saved. */
        fun show(ctx: Context, fragment: Fragment, from: String, onDone: () -> Unit) {
            Analytics.trackPage(from, "sdcard_dialog")
            val card = sdcardDir(ctx)
            val state = if (card == null) Environment.MEDIA_REMOVED else Environment.getExternalStorageState(card)
            showSdcardDialogTask(AppHelper.getSaveOnSdcard(), state, { onDone() }, fragment)
        }
    }
}
