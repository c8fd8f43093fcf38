package com.elvino.transfer.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.page.link.DbLinkParser

/** The deep link the app was opened with, handled once per picker (isFirst). */
class DbLinkViewModel : ViewModel() {
    val isFirst = MutableLiveData(true)
    val dbLinkEntityLiveData = MutableLiveData<DbLinkParser.Entity?>()
}
