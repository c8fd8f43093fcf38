package player.floating.permission

/** The outcome of asking for the float window permission. */
fun interface AuthorizationCallback {
    fun onResult(granted: Boolean)
}
