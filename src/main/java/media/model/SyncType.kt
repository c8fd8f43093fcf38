package media.model

/**
 * NONE means no sync; the others pick incremental, update or full scan.
 */
enum class SyncType {
    NONE, // 没有同步
    MEDIA_INCREMENT_SYNC, // 媒体库增量同步
    MEDIA_UPDATE_SYNC, // 媒体库更新同步
    FILE_SYNC  // 全量文件扫描
}
