package app.transfer.state

import app.transfer.profile.UserProfile

/**
 * Process-wide transfer state, changed only by direct assignment.
 */
internal object TransferGlobals {
    var currentUserProfile: UserProfile? = null

    var isTransferActive = false

    var isReceiveMode = false

    var isSlideFile = false

    var isManualWifi = false

    /** The last protocol start succeeded: the flag the starts set as isTransferActive. */
    var isProtocolSuccess: Boolean
        get() = isTransferActive
        set(value) { isTransferActive = value }

    /** The last protocol start failed: the flag the starts set as isReceiveMode. */
    var isProtocolFail: Boolean
        get() = isReceiveMode
        set(value) { isReceiveMode = value }

    var currentSource: String = ""

    var transferCount: Int = 0
}
