/*
 * Runs the optional callback when a dialog is cancelled; a null callback does nothing.
 */
package app.player.dialog

import android.content.DialogInterface

class CancelListener(
    val callback: (() -> Unit)?,
) : DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface?) {
        callback?.invoke()
    }
}
