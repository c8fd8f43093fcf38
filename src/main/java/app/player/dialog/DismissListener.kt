/*
 * Runs the optional callback when a dialog is dismissed; a null callback does nothing.
 */
package app.player.dialog

import android.content.DialogInterface

class DismissListener(
    val callback: (() -> Unit)?
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        callback?.invoke()
    }
}
