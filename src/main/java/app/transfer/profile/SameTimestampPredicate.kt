/*
 * Matches candidates that have the given item's timestamp; a null or non-TransferTaskItem
 * candidate throws on the cast.
 */
package app.transfer.profile

import com.elvino.transfer.protocol.TransferTaskItem

class SameTimestampPredicate(val item: TransferTaskItem) : (Any?) -> Boolean {
    override fun invoke(candidate: Any?): Boolean {
        return (candidate as TransferTaskItem).timestamp == item.timestamp
    }
}
