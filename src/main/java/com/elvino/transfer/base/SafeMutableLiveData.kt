package com.elvino.transfer.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** A MutableLiveData whose safeObserve never registers the same observer twice. */
open class SafeMutableLiveData<T> : MutableLiveData<T> {

    constructor() : super()

    constructor(value: T) : super(value)

    fun safeObserve(owner: LifecycleOwner, observer: Observer<T>): Observer<T> {
        removeObserver(observer)
        observe(owner, observer)
        return observer
    }
}

/** safeObserve for observers written for nullable values (Observer<T?>). */
fun <T> SafeMutableLiveData<T>.safeObserve(owner: LifecycleOwner, observer: Observer<T?>): Observer<T?> {
    removeObserver(observer)
    observe(owner, observer)
    return observer
}
