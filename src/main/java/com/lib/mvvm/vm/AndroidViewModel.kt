package com.lib.mvvm.vm

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * A view model that talks to its screen by named events (fireEvent, seen through
 * bindVmEventHandler) and named bound values (setBindingValue), and hears the screen's events in
 * onViewEvent. Either side may be on any thread.
 */
open class AndroidViewModel(val context: Context) : ViewModel() {

    private val events = HashMap<String, MutableLiveData<Any?>>()
    private val bindings = HashMap<String, MutableLiveData<Any?>>()

    private fun channel(map: HashMap<String, MutableLiveData<Any?>>, key: String) =
        synchronized(map) { map.getOrPut(key) { MutableLiveData<Any?>() } }

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Each value is set on the main thread in turn, so none that another follows quickly is lost. */
    private fun MutableLiveData<Any?>.set(value: Any?) {
        if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else mainHandler.post { this.value = value }
    }

    /** Each fire is a new [Fired], so a handler can tell the fires it saw from one fired before it was bound. */
    private class Fired(val value: Any?)

    fun fireEvent(event: String, value: Any? = null) = channel(events, event).set(Fired(value))

    fun setBindingValue(key: String, value: Any?) = channel(bindings, key).set(value)

    fun bindingValue(key: String): MutableLiveData<Any?> = channel(bindings, key)

    /**
     * Runs the handler on the main thread for each time the event fires while the owner is active;
     * an event fired before the handler was bound is not run again.
     */
    fun bindVmEventHandler(owner: LifecycleOwner, event: String, handler: (Any?) -> Unit) {
        val channel = channel(events, event)
        val firedBefore = channel.value
        channel.observe(owner) { if (it !== firedBefore) handler((it as Fired).value) }
    }

    /** An event from the screen. */
    open fun onViewEvent(event: String, value: Any) {}
}
