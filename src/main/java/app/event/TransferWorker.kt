package app.event

import com.elvino.transfer.model.MediaFile

/** The files selected in a media viewer, handed on when it closes. */
class TransferWorker(val selectedItems: List<MediaFile>)
