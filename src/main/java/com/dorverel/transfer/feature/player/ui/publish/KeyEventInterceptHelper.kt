package com.dorverel.transfer.feature.player.ui.publish

import android.view.KeyEvent
import android.view.Window
import java.lang.reflect.Proxy

/**
 * Lets the player see the window's key events first: interceptCallback hands each key event to
 * keyEventListener and passes it on to the window's own callback unless the listener consumed it.
 * Putting originalCallback back on the window ends the interception.
 */
class KeyEventInterceptHelper(val window: Window, var keyEventListener: ((KeyEvent) -> Boolean)?) {
    val originalCallback: Window.Callback = window.callback
    val interceptCallback = Proxy.newProxyInstance(
        Window.Callback::class.java.classLoader, arrayOf(Window.Callback::class.java)
    ) { _, method, args ->
        val event = args?.firstOrNull()
        if (method.name == "dispatchKeyEvent" && event is KeyEvent && keyEventListener?.invoke(event) == true) {
            true
        } else {
            method.invoke(originalCallback, *(args ?: emptyArray()))
        }
    } as Window.Callback
}
