package core.common.util

import java.io.File

/**
 * Checks paths before they are handed to the media scanner.
 */
object FileValidator {
    /** True for an existing regular file; streams and content URIs are not files. */
    @JvmStatic
    fun isValid(path: String?): Boolean = !path.isNullOrEmpty() && File(path).isFile
}
