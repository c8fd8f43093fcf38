package core.file.model.item

import android.content.Context
import app.util.StorageUtil
import java.io.FileFilter

/** The top of the explorer: the device's storages, the first one built in, the others removable. */
class RootFolder(private val context: Context) : BaseFileItem() {

    override fun name(): String = "/"

    override fun path(): String = "/"

    override fun isFolder(): Boolean = true

    override fun listFiles(filter: FileFilter?): List<BaseFileItem> =
        StorageUtil.getStorageRoots(context).mapIndexed { i, root -> ExternalFolder(context, root, i > 0) }
}
