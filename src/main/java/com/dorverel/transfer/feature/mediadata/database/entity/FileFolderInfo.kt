package com.dorverel.transfer.feature.mediadata.database.entity

import androidx.room.ColumnInfo

/**
 * Base of the folder tables: a folder is known by its path.
 */
abstract class FileFolderInfo {
    /** 文件夹路径 */
    @ColumnInfo(name = "path")
    var path: String? = null
}
