package app.util

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import java.io.File

/** The device's storage roots: the internal one first, then removable ones (SD cards, USB). */
object StorageUtil {

    /** Each mounted root, found from the app's own external files folders. */
    @JvmStatic
    fun getStorageRoots(context: Context): List<File> {
        val roots = ArrayList<File>()
        roots.add(Environment.getExternalStorageDirectory())
        for (dir in context.getExternalFilesDirs(null)) {
            val path = dir?.absolutePath ?: continue
            val index = path.indexOf("/Android/")
            if (index <= 0) continue
            val root = File(path.substring(0, index))
            if (roots.none { it.absolutePath == root.absolutePath }) roots.add(root)
        }
        return roots
    }

    @JvmStatic
    fun listStorageRoots(context: Context): List<File> = getStorageRoots(context)

    /** Whether a removable storage is mounted besides the internal one. */
    @JvmStatic
    fun hasSecondaryStorage(context: Context): Boolean = getStorageRoots(context).size > 1

    @JvmStatic
    fun hasOuterStorage(context: Context): Boolean = hasSecondaryStorage(context)

    @JvmStatic
    fun hasExternalStorage(context: Context): Boolean = hasSecondaryStorage(context)

    /** The internal storage root. */
    @JvmStatic
    fun getStoragePath(context: Context): File = Environment.getExternalStorageDirectory()

    /** Whether the user granted the app write access to a folder tree that holds the path. */
    @JvmStatic
    fun hasTreeUriPermission(path: String, context: Context): Boolean =
        context.contentResolver.persistedUriPermissions.any {
            it.isWritePermission && treeHoldsPath(it.uri, path, context)
        }

    private fun treeHoldsPath(uri: Uri, path: String, context: Context): Boolean {
        val docId = try {
            DocumentsContract.getTreeDocumentId(uri)
        } catch (e: IllegalArgumentException) {
            return false
        }
        val volume = docId.substringBefore(':')
        val root = if (volume == "primary") Environment.getExternalStorageDirectory()
        else getStorageRoots(context).firstOrNull { it.name == volume } ?: return false
        val tree = File(root, docId.substringAfter(':', "")).absolutePath.trimEnd('/')
        return path == tree || path.startsWith("$tree/")
    }

    @JvmStatic
    fun hasTreeUriPermission(dir: File, context: Context): Boolean = hasTreeUriPermission(dir.path, context)
}
