/*
 * Room database at schema version 1 storing UserEntity2 rows, accessed through its UserDao.
 */
package norrator.hello.filetransfer.protocol

import androidx.room.Database
import androidx.room.RoomDatabase

import account.user.local.db.UserEntity2
import account.user.local.db.UserDao

@Database(entities = [UserEntity2::class], version = 1)
abstract class UserDatabase : RoomDatabase() {

    /**
     * 获取DAO对象
     */
    abstract fun userDao(): UserDao
}
