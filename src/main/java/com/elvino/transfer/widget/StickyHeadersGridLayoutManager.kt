package com.elvino.transfer.widget

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A grid of spanCount columns whose section header rows stay pinned at the top, as in [StickyHeadersLinearLayoutManager]. */
open class StickyHeadersGridLayoutManager<A>(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {
    private val stickyHeader = StickyHeaderDecoration()

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        stickyHeader.attach(view)
    }
}
