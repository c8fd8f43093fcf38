package common.ext

import androidx.lifecycle.MutableLiveData

private val channels = HashMap<String, MutableLiveData<Any?>>()

/** The app's event channel for a key: post to it, observe it. */
fun eventBus(key: String): MutableLiveData<Any?> = synchronized(channels) {
    channels.getOrPut(key) { MutableLiveData<Any?>() }
}
