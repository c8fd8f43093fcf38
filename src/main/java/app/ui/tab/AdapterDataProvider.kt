package app.ui.tab

/** What a sticky-header list manager asks its adapter: how many header rows, and which rows stick. */
interface AdapterDataProvider {
    val headerCount: Int
    fun isStickyHeader(position: Int): Boolean
}
