/*
 * Room database holding TransferObject rows at schema version 6, read and written through a
 * ReportDao.
 */
package norrator.hello.filetransfer.protocol

import androidx.room.Database
import androidx.room.RoomDatabase

import com.elvino.transfer.protocol.TransferObject

import app.dao.ReportDao

@Database(entities = [TransferObject::class], version = 6)
abstract class TransferObjectDatabase : RoomDatabase() {

    /**
     * 获取DAO对象
     */
    abstract fun transferObjectDao(): ReportDao
}
