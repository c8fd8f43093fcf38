/*
 * Sorts FileGroup values newest first by comparing the second argument's maxTimeInGroup with the
 * first's; any element that is not a FileGroup throws ClassCastException.
 */
package app.media.scan3

import com.elvino.transfer.model.FileGroup
import java.util.Comparator

class FileGroupComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o2 as FileGroup).maxTimeInGroup,
            (o1 as FileGroup).maxTimeInGroup
        )
    }
}
