/*
 * Property delegate for the image tip flag: a real change in value schedules a redraw of its
 * TipImageView, and an equal value does nothing.
 */
package com.dorverel.transfer.feature.player.base.widget

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class TipImageNeedTipObserver(
    initialValue: Boolean,
    private val view: TipImageView,
) :
    ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (newValue != oldValue) {
            view.postInvalidate()
        }
    }

}
