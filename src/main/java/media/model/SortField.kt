/*
 * Ties each sort choice to the database column name used when ordering query results.
 */
package media.model

enum class SortField(val columnName: String)  { // sql语句
    CREATE_TIME ("date_modify"),
    SIZE ("size"),
    NAME ("title"),
    LENGTH ("duration_time"),
    HISTORY_TIME("play_time"),
    PLAYLIST_TIME("playlist_time"),
    PLAYLIST_CUSTOMIZE("playlist_customize"),
}
