package com.elvino.transfer.protocol

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.io.File

/**
 * One file of a transfer task, on both sides: the sender's fromPath, the receiver's toPath (set
 * when the receiver starts pulling it), bytes moved so far and the state (0 running, 2 done,
 * 3 cancelled, 4 error). It travels as JSON inside the task of message 1001.
 */
@Entity(tableName = "transfer_object")
class TransferObject(
    var fromSid: String,
    var fromDid: String,
    var toSid: String,
    var toDid: String,
    var fromPath: String,
    var toPath: String?,
    var displayName: String,
    var type: Int,
    var fileSize: Long,
    var currentSize: Long = 0,
    var state: Int = 0,
    var timestamp: Long,
    var objectJson: String?,
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    @Ignore @Transient
    var thumbnailFile: File? = null
)
