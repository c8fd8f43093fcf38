/*
 * Builds the Room database transfer_object.db on first access and exposes its ReportDao.
 */
package app.db

import androidx.room.Room
import app.dao.ReportDao
import app.util.ResourceUtils
import norrator.hello.filetransfer.protocol.TransferObjectDatabase

/**
 * The transfer history database, opened on first use.
 */
object TransferDaoHolder {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first callers share one database
     * instance.
     */
    val transferObjectDao: ReportDao by lazy {
        Room.databaseBuilder(
            ResourceUtils.getContext(), TransferObjectDatabase::class.java, "transfer_object.db"
        ).build().transferObjectDao()
    }
}
