package app.permission

/** Hears the outcome of a permission request. */
fun interface PermissionStateListener {
    fun onPermissionStateChanged(permissionState: PermissionState)
}
