package media.model

/**
 * Indexing state: REFRESHING while indexing runs, DONE once it finishes.
 */
enum class RefreshState {
    REFRESHING, // 索引中
    DONE // 完成
}
