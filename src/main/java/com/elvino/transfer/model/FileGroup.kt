/*
 * Groups files under a name, path and time label, with a full list and a separate display list.
 * Two groups are equal when their name, path, time label and file type match. The id, the maximum
 * time and both lists play no part in equals or hashCode.
 */
package com.elvino.transfer.model

/**
 * Description: Group file model.
 *
 */
class FileGroup {
    var id: String = ""
    var groupName = ""
    var groupPath = ""
    var groupTime = ""
    var maxTimeInGroup: Long = 0
    var fileType = 0
    var fileList = ArrayList<BaseFile>()
    var showList: List<BaseFile> = ArrayList()

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Comparing exact classes rejects null and any subclass of FileGroup.
        if (other?.javaClass != FileGroup::class.java) {
            return false
        }
        val fileGroup = (other as FileGroup)
        if (groupName != fileGroup.groupName) {
            return false
        }
        if (groupPath != fileGroup.groupPath) {
            return false
        }
        return if (groupTime != fileGroup.groupTime) {
            false
        } else fileType == fileGroup.fileType
    }

    override fun hashCode(): Int {
        // Sums the hashes of the same four fields that equals checks, so equal groups always share
        // a hash code.
        var result = groupName.hashCode()
        result += groupPath.hashCode()
        result += groupTime.hashCode()
        result += fileType
        return result
    }
}
