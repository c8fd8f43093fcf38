/*
 * Identifies one video frame for Glide: a media path, a time in milliseconds and a position, along
 * with the player session tag and the target size the loader uses to fetch it.
 */
package app.volume.glide

class RetrieverVideoModel(
    val path: String,
    val timeMs: Long,       // time frame to fetch
    val position: Int,
    val sessionTag: String,
    val width: Int, val height: Int
) {
    /**
     * Equality and hashCode use only path, timeMs and position, so models that differ only in
     * sessionTag, width or height count as the same Glide cache key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as RetrieverVideoModel
        if (path != other.path) return false
        if (timeMs != other.timeMs) return false
        if (position != other.position) return false
        return true
    }

    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + timeMs.hashCode()
        result = 31 * result + position
        return result
    }

    override fun toString(): String =
        StringBuilder()
            .append("RetrieverVideoModel")
            .append("(")
            .append("path='")
            .append(path)
            .append("', ")
            .append("timeMs=")
            .append(timeMs)
            .append(", ")
            .append("position=")
            .append(position)
            .append(")")
            .toString()
}
