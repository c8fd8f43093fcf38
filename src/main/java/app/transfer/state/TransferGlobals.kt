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

    var currentSource: String = ""

    var transferCount: Int = 0
}
