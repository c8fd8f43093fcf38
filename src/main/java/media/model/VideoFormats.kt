/*
 * Lists file extensions, each with a leading dot, that count as video.
 */
package media.model

object VideoFormats {
    // 视频扩展类型
    val VIDEO_EXTENSIONS : Array<String> = arrayOf(
        ".mp4", ".3gp", ".webm", ".avi", ".mov",
        ".flv", ".mkv", ".mpg", ".m4v", ".mpeg",
        ".vob", ".wmv", ".ogg"
    )
}
