package com.elvino.transfer.info.viewmodel

import androidx.lifecycle.ViewModel
import app.util.AppHelper
import com.elvino.transfer.base.SafeMutableLiveData

/** The user's name as other phones see it, scoped to the Activity. */
class PersonalInfoViewModel : ViewModel() {
    val usernameLiveData = SafeMutableLiveData<String?>(AppHelper.getUserName())
}
