package transfer.holder

import norrator.hello.filetransfer.protocol.UserProfileViewModel

/** The peers of the transfer page that is open, for the rows of its list. */
object TransferObjectTag {
    @JvmStatic
    var userProfileViewModel: UserProfileViewModel? = null
}
