package app.common

import android.webkit.MimeTypeMap
import java.io.File
import java.util.Locale

/** File names and MIME types: a file's extension, type and kind. */
object FileTypeChecker {

    /**
     * A null or empty path gives ""; otherwise the last path segment.
     */
    @JvmStatic
    fun getFileName(path: String?): String = if (path.isNullOrEmpty()) "" else File(path).name

    /** The extension without the dot, lower case; "" when there is none. */
    @JvmStatic
    fun extensionOf(name: String?): String =
        name?.substringAfterLast('/')?.substringAfterLast('.', "")?.lowercase(Locale.ROOT) ?: ""

    @JvmStatic
    fun getMimeType(path: String?): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOf(path)) ?: "*/*"

    /** Resolves a path to its MIME type. */
    @JvmField
    val mimeTypeResolver = MimeTypeResolver()

    /**
     * Does the same lookup as getMimeType, exposed as an instance.
     */
    class MimeTypeResolver {
        fun resolve(path: String?): String = getMimeType(path)
    }

    @JvmStatic fun isImage(mimeType: String?): Boolean = mimeType?.startsWith("image/") == true
    @JvmStatic fun isVideo(mimeType: String?): Boolean = mimeType?.startsWith("video/") == true
    @JvmStatic fun isAudio(mimeType: String?): Boolean = mimeType?.startsWith("audio/") == true
    /**
     * An APK is recognised by its exact MIME type, not by a prefix.
     */
    @JvmStatic fun isApk(mimeType: String?): Boolean = mimeType == "application/vnd.android.package-archive"
    @JvmStatic fun isImageMime(mimeType: String?): Boolean = isImage(mimeType)
    @JvmStatic fun isVideoMime(mimeType: String?): Boolean = isVideo(mimeType)
    @JvmStatic fun isApkMime(mimeType: String?): Boolean = isApk(mimeType)

    /** Text, PDF and office documents. */
    @JvmStatic
    fun isDocumentMime(mimeType: String?): Boolean = mimeType != null && (mimeType.startsWith("text/") ||
        mimeType == "application/pdf" || mimeType.startsWith("application/msword") ||
        mimeType.startsWith("application/vnd.ms-") || mimeType.startsWith("application/vnd.openxmlformats"))

    /**
     * These name checks take an extension, not a path or MIME type, compared without case; null
     * never matches.
     */
    @JvmStatic fun isDoc(extension: String?): Boolean = extension.lower() in setOf("doc", "docx")
    @JvmStatic fun isExcel(extension: String?): Boolean = extension.lower() in setOf("xls", "xlsx")
    @JvmStatic fun isPpt(extension: String?): Boolean = extension.lower() in setOf("ppt", "pptx")
    @JvmStatic fun isPdf(extension: String?): Boolean = extension.lower() == "pdf"
    @JvmStatic fun isTxt(extension: String?): Boolean = extension.lower() == "txt"

    /** The name-based checks, as callers reach them through FileTypeChecker.FileNameUtils. */
    @JvmStatic
    val FileNameUtils: FileTypeChecker
        get() = this

    /**
     * The root locale keeps case folding the same whatever language the device uses.
     */
    private fun String?.lower() = this?.lowercase(Locale.ROOT)
}
