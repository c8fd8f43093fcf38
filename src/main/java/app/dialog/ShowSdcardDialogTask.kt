/*
 * Builds an SdcardDialog from the type and state and shows it as cancelable, under the tag
 * "sdcard_dialog", in the fragment's child fragment manager. Only the positive button runs the
 * caller's callback, because the negative callback does nothing.
 */
package app.dialog

import androidx.fragment.app.Fragment
import com.elvino.transfer.dialog.SdcardDialog

fun showSdcardDialogTask(type: Int, state: String, callback: ((SdcardDialog) -> Unit), fragment: Fragment) {
    SdcardDialog(
        type = type, state = state
    )
        .setPositiveCallback(callback)
        .setNegativeCallback {
        }
        .canCancelable(true)
        .show(fragment.childFragmentManager, "sdcard_dialog")
}
