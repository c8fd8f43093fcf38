package app.permission

/** The outcome of a permission request. */
enum class PermissionState {
    GRANTED,
    DENIED,
    PERMANENTLY_DENIED
}
