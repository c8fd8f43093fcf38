package app.select

/** Which items of a list are picked. The listener hears each item picked or dropped, then the change. */
class MultiSelector<T>(val dataList: List<T>) {

    interface OnSelectChangedListener<T> {
        /** index: the item's position, or -1 when several changed at once; changedList: the items that changed. */
        fun onSelectChanged(index: Int, changedList: List<T>) {}
        fun onSelect(v: T?) {}
        fun onCancel(v: T?) {}
    }

    var listener: OnSelectChangedListener<T>? = null
    val selectedSet = LinkedHashSet<T>()

    fun isSelected(index: Int): Boolean = dataList.getOrNull(index)?.let { it in selectedSet } == true

    fun select(index: Int) = change(index, listOfNotNull(dataList.getOrNull(index)), true)

    fun toggle(index: Int) = change(index, listOfNotNull(dataList.getOrNull(index)), !isSelected(index))

    /** Picks (or drops) the items of list that are in dataList. */
    fun select(list: List<T>, selected: Boolean) = change(-1, list.filter { it in dataList }, selected)

    private fun change(index: Int, items: List<T>, selected: Boolean) {
        val changed = items.filter { if (selected) selectedSet.add(it) else selectedSet.remove(it) }
        if (changed.isEmpty()) return
        changed.forEach { if (selected) listener?.onSelect(it) else listener?.onCancel(it) }
        listener?.onSelectChanged(index, changed)
    }
}
