package com.elvino.transfer.main.viewmodel

import androidx.lifecycle.ViewModel
import com.elvino.transfer.base.SafeMutableLiveData

/** Whether the receive-record entry shows its red dot (something new was received). */
class ReceiveRedPointViewModel : ViewModel() {
    val redPointLiveData = SafeMutableLiveData<Boolean>()
}
