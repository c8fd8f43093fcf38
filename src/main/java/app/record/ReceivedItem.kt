package app.record

import com.elvino.transfer.protocol.TransferObject
import java.io.File

/** One received file of the records screen: its transfer record and where it was saved. */
class ReceivedItem(val transferObject: TransferObject) {
    val file get() = File(transferObject.toPath ?: "")
}
