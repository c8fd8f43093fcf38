/*
 * Passes every permission state change straight to the owning SenderScanFragment, which handles it
 * in handlePermissionStateCallback once resumed.
 */
package com.elvino.transfer.sender

import app.permission.PermissionState
import app.permission.PermissionStateListener

/**
 * [SenderScanFragment] 权限状态回调
 */
class PermissionStateCallback(private val fragment: SenderScanFragment) : PermissionStateListener {

    override fun onPermissionStateChanged(permissionState: PermissionState) {
        fragment.handlePermissionStateCallback(permissionState)
    }
}
