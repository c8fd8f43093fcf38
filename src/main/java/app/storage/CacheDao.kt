/*
 * Declares a Room DAO interface that has no query methods.
 */
package app.storage

import androidx.room.Dao

@Dao
interface CacheDao {

}
