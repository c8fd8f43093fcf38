/*
 * On dismiss, clears the holder's stored cast dialog, so the holder stops pointing at a closed
 * dialog.
 */
package player.cast

import android.content.DialogInterface

class DialogDismissListener(val holder: CastDialogHolder) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        holder.castDialog = null
    }
}
