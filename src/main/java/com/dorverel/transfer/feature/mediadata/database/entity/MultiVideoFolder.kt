/*
 * Groups folder entries and compares them as sets of their non-empty paths, so order does not
 * matter.
 */
package com.dorverel.transfer.feature.mediadata.database.entity

//多个文件夹
data class MultiVideoFolder(
    val folderInfo: List<VideoFolderInfo>,//VideoFolderInfo集合
) {
    private var hashCode: Int = -1
    val folderPaths = folderInfo.filter { !it.path.isNullOrEmpty() }.map { it.path!! }

    override fun equals(other: Any?): Boolean {
        if (other !is MultiVideoFolder) return false
        // Size uses the whole list, including entries without a path, while containment uses paths
        // only. For example, [a, b] equals [b, a].
        if (other.folderInfo.size != folderInfo.size) return false
        other.folderPaths.forEach { otherPath ->
            if (!folderPaths.contains(otherPath)) return false
        }
        folderPaths.forEach { path ->
            if (!other.folderPaths.contains(path)) return false
        }
        return true
    }

    /**
     * The sum of path hashes does not depend on order. -1 means not yet computed, so a sum of
     * exactly -1 is computed again on every call.
     */
    override fun hashCode(): Int {
        if (hashCode == -1) {
            var code = 0
            folderPaths.forEach {
                code += it.hashCode()
            }
            hashCode = code
        }
        return hashCode
    }
}
