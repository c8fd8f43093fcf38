/*
 * Keeps the one shown CastControllerDialog in a process-wide instance, built once under a lock on
 * the first getInstance.
 */
package player.cast

import com.dorverel.transfer.feature.player.ui.ui.dialog.CastControllerDialog

class CastDialogHolder {
    var castDialog: CastControllerDialog? = null

    companion object {
        private val INSTANCE: CastDialogHolder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CastDialogHolder() }

        @JvmStatic
        fun getInstance(): CastDialogHolder {
            return INSTANCE
        }
    }
}
