package core.file.model.item

import java.io.FileFilter
import java.util.Locale

/** A folder or file of the storage explorer. Items sort by name, ignoring case. */
abstract class BaseFileItem : Comparable<BaseFileItem> {

    abstract fun name(): String

    abstract fun path(): String

    abstract fun isFolder(): Boolean

    /** On a removable storage, which the app may need the user's leave to write. */
    open fun isExternal(): Boolean = false

    /** The items inside a folder that the filter accepts (all when it is null). */
    abstract fun listFiles(filter: FileFilter?): List<BaseFileItem>

    override fun compareTo(other: BaseFileItem): Int =
        name().lowercase(Locale.ENGLISH).compareTo(other.name().lowercase(Locale.ENGLISH))
}
