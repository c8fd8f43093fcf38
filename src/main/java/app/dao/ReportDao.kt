package app.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.elvino.transfer.protocol.TransferObject

/**
 * Room DAO of the transfer history: every object this device sent or received in full, and the
 * bytes moved in each direction by one sid.
 */
@Dao
interface ReportDao {
    @Insert
    fun insert(transferObject: TransferObject)

    @Query("SELECT SUM(fileSize) FROM transfer_object WHERE toSid = :sid")
    fun getReceiveSize(sid: String): LiveData<Long?>

    @Query("SELECT SUM(fileSize) FROM transfer_object WHERE fromSid = :sid")
    fun getSendSize(sid: String): LiveData<Long?>

    /** The files this sid received, newest first. */
    @Query("SELECT * FROM transfer_object WHERE toSid = :sid ORDER BY timestamp DESC")
    fun getReceived(sid: String): LiveData<List<TransferObject>>

    @Query("DELETE FROM transfer_object WHERE id = :id")
    fun delete(id: Int)
}
