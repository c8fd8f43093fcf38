/*
 * Property delegate for the text tip flag: a real change in value schedules a redraw of its
 * TipTextVIew, and an equal value does nothing.
 */
package com.dorverel.transfer.feature.player.base.widget

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class TipTextNeedTipObserver(
    initialValue: Boolean,
    private val view: TipTextVIew,
) :
    ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (newValue != oldValue) {
            view.postInvalidate()
        }
    }


}
