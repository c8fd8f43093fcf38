package core.file.model.item

import android.content.Context
import java.io.File
import java.io.FileFilter

/** A folder or file on a storage; external: the storage is a removable one. */
class ExternalFolder(private val context: Context, val file: File, private val external: Boolean) : BaseFileItem() {

    override fun name(): String = file.name

    override fun path(): String = file.path

    override fun isFolder(): Boolean = file.isDirectory

    override fun isExternal(): Boolean = external

    override fun listFiles(filter: FileFilter?): List<BaseFileItem> =
        file.listFiles(filter)?.map { ExternalFolder(context, it, external) } ?: emptyList()
}
