/*
 * Wraps the transfer page's only navigation action, to the permission page, together with its type
 * and state arguments.
 */
package com.elvino.transfer.transfer

import androidx.navigation.NavDirections
import app.transfer.state.ActionTransferToPermission

class TransferFragmentDirections private constructor() {
    companion object {
        fun actionTransferToPermission(type: String, state: String): NavDirections =
            ActionTransferToPermission(type, state)
    }
}
