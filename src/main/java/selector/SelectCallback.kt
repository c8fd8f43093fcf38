package selector

import app.select.MultiSelector

/** A MultiSelector listener that also hears when an item is deselected, enabled or disabled. */
interface SelectCallback<T> : MultiSelector.OnSelectChangedListener<T> {
    fun onDeselect(v: T?)
    fun onEnable(v: T?)
    fun onDisable(v: T?)
}
