/*
 * Holds one shared list of dialogs, reached through getInstance, so that all of them can be
 * dismissed in one call.
 */
package app.player.dialog

import com.dorverel.transfer.feature.player.base.dialog.BaseDialog

class DialogManager {

    val dialogs = mutableListOf<BaseDialog>()

    fun dismissAll() {
        dialogs.forEach {
            // An exception from one dialog is swallowed so the rest are still dismissed and the
            // list is still cleared.
            try {
                it.customDismiss()
            } catch (e: Exception) {
            }
        }
        dialogs.clear()
    }

    companion object {
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DialogManager()
        }

        @JvmStatic
        fun getInstance(): DialogManager = instanceLazy.value
    }
}
