package com.dorverel.transfer.feature.mediadata.database.entity.audio

data class MultiAudioFolder(
    val folderInfo : List<AudioFolderInfo>
) {
    val folderPaths : List<String>
    // Cached hash of the folder paths; -1 means not computed yet
    private var hashCode = -1

    /**
     * Entries with a null or empty path are dropped, so folderPaths can be shorter than
     * folderInfo.
     */
    init {
        folderPaths = folderInfo.filter {
            !it.path.isNullOrEmpty()
        }.map {
            it.path!!
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is MultiAudioFolder) {
            return false
        }
        if (other.folderInfo.size != this.folderInfo.size) {
            return false
        }
        other.folderPaths.forEach {
            if (!folderPaths.contains(it)) {
                return false
            }
        }
        folderPaths.forEach {
            if (!other.folderPaths.contains(it)) {
                return false
            }
        }
        return true
    }

    /**
     * Order-independent sum of path hashes, computed once: "a" and "b" give 97 + 98 = 195. A zero
     * sum is used as is.
     */
    override fun hashCode(): Int {
        if (hashCode == -1) {
            var value = 0
            folderPaths.forEach {
                value += it.hashCode()
            }
            hashCode = value
        }
        return hashCode
    }
}
