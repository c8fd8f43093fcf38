package app.dao

import androidx.room.Dao

/**
 * Room DAO with no queries declared, so it offers no database operations.
 */
@Dao
interface ReportDao
