package app.file

import java.io.File
import java.security.MessageDigest

/** Checks on files and the names shown for them. */
object FileValidator {

    /** An existing regular file. */
    @JvmStatic
    fun isValidFile(file: File?): Boolean = file != null && file.exists() && file.isFile

    @JvmStatic
    fun isValidFile(path: String?): Boolean = !path.isNullOrEmpty() && isValidFile(File(path))

    @JvmStatic
    fun isValid(path: String?): Boolean = isValidFile(path)

    @JvmStatic
    fun isFileExists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    @JvmStatic
    fun getFileName(path: String?): String = if (path.isNullOrEmpty()) "" else File(path).name

    @JvmStatic
    fun getParentDirectory(path: String?): String? = if (path.isNullOrEmpty()) null else File(path).parent

    /** A file's name as shown to the user: without its extension. */
    @JvmStatic
    fun getDisplayName(name: String?): String = name?.substringAfterLast('/')?.substringBeforeLast('.') ?: ""

    /** A name for files derived from this one (such as its subtitles): the MD5 of its path, in hex. */
    @JvmStatic
    fun getFileMd5Name(path: String?): String =
        MessageDigest.getInstance("MD5").digest((path ?: "").toByteArray()).joinToString("") { "%02x".format(it) }
}
