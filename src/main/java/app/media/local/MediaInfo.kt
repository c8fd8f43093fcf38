/*
 * Holds a local media file's fields as mutable properties, exposed to Java as fields. Numbers
 * start at 0 and strings at null until filled.
 */
package app.media.local

/** A local media file as AppHelper.toMediaInfo describes it. */
class MediaInfo {
    @JvmField var path: String? = null
    @JvmField var duration: Long = 0
    @JvmField var size: Long = 0
    @JvmField var localPath: String? = null
    @JvmField var width: Int = 0
    @JvmField var height: Int = 0
    @JvmField var title: String? = null
    @JvmField var type: String? = null
    @JvmField var targetPath: String? = null
}
