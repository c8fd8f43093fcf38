package com.elvino.transfer.record

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.db.TransferDaoHolder
import app.record.ReceivedItem
import app.util.AppHelper

/** The records of the files this device received, from the transfer history database. */
class ReceiveRecordViewModel : ViewModel() {

    val receivedLiveData: LiveData<List<ReceivedItem>> =
        Transformations.map(TransferDaoHolder.transferObjectDao.getReceived(AppHelper.getIspProvider())) { list ->
            list.map { ReceivedItem(it) }
        }

    /** True while selected records are being deleted from the database. */
    private val updatDbing = MutableLiveData(false)

    fun isUpdatDbing(): MutableLiveData<Boolean> = updatDbing

    /** Deletes the records (not the files); runs off the main thread. */
    fun deleteRecords(items: Collection<ReceivedItem>) {
        items.forEach { TransferDaoHolder.transferObjectDao.delete(it.transferObject.id) }
    }
}
