package app.page

/** The picker's send state for its events: which page picks, whether Send was pressed, how many files. */
object TransferState {
    var pageType = ""
    var senderClicked = false
    var selectedCount = 0
}
