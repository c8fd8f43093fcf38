package com.elvino.transfer.base

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A MutableLiveData that may be set from any thread (off the main thread the value is posted), and
 * whose safeObserve never registers the same observer twice.
 */
open class SafeMutableLiveData<T> : MutableLiveData<T> {

    constructor() : super()

    constructor(value: T) : super(value)

    override fun setValue(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) super.setValue(value) else super.postValue(value)
    }

    fun safeObserve(owner: LifecycleOwner, observer: Observer<T>): Observer<T> {
        removeObserver(observer)
        observe(owner, observer)
        return observer
    }
}
