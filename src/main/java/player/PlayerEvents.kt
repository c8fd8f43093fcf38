package player

/** The player's end events, heard by its presenter. */
interface PlayerEvents {
    fun onCompletion()
    fun onError(what: Int, extra: Int, msg: String?, errorCode: Int)
}
