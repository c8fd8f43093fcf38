package core.common.util.mime

import android.webkit.MimeTypeMap
import java.io.File
import java.util.Locale

/** File names: their extension, MIME type and kind. */
object FileNameUtils {

    @JvmStatic
    fun getFileName(path: String?): String = if (path.isNullOrEmpty()) "" else File(path).name

    /** The extension without the dot, lower case; "" when there is none. */
    @JvmStatic
    fun extensionOf(name: String?): String =
        name?.substringAfterLast('/')?.substringAfterLast('.', "")?.lowercase(Locale.ROOT) ?: ""

    @JvmStatic
    fun getMimeType(name: String?): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOf(name)) ?: "*/*"

    @JvmStatic
    fun isImage(mimeType: String?): Boolean = mimeType?.startsWith("image/") == true

    @JvmStatic
    fun isVideo(mimeType: String?): Boolean = mimeType?.startsWith("video/") == true

    @JvmStatic
    fun isAudio(mimeType: String?): Boolean = mimeType?.startsWith("audio/") == true

    @JvmStatic
    fun isApk(mimeType: String?): Boolean = mimeType == "application/vnd.android.package-archive"

    @JvmStatic
    fun isDoc(extension: String?): Boolean = extension.lower() in setOf("doc", "docx")

    @JvmStatic
    fun isExcel(extension: String?): Boolean = extension.lower() in setOf("xls", "xlsx")

    @JvmStatic
    fun isPpt(extension: String?): Boolean = extension.lower() in setOf("ppt", "pptx")

    @JvmStatic
    fun isPdf(extension: String?): Boolean = extension.lower() == "pdf"

    @JvmStatic
    fun isTxt(extension: String?): Boolean = extension.lower() == "txt"

    private fun String?.lower() = this?.lowercase(Locale.ROOT)
}
