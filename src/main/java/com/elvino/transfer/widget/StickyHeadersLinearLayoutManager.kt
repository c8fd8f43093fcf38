/*
 * Pins the header of the section at the top of a vertical list by drawing a copy of it over the
 * rows after they are drawn. When the manager is attached, it adds its own StickyHeaderDecoration
 * to the RecyclerView. On each frame, onDrawOver finds the nearest header at or above the first
 * visible row, binds it into a private view holder through the adapter, and draws it at the top,
 * moved up by as much as the next header overlaps it. The bound position is cached and forgotten
 * whenever the adapter reports any change, so the header is rebound only when needed.
 */
package com.elvino.transfer.widget

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.tab.AdapterDataProvider

/**
 * A vertical list whose section header rows (those the adapter's [AdapterDataProvider.isStickyHeader]
 * marks) stay pinned at the top while their section scrolls under them.
 */
open class StickyHeadersLinearLayoutManager<A>(context: Context?) : LinearLayoutManager(context) {
    /**
     * Each manager owns its own decoration, so the cached header holder belongs to one list.
     */
    private val stickyHeader = StickyHeaderDecoration()

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        stickyHeader.attach(view)
    }
}

/**
 * Draws the header of the section at the top of the list over the rows, pushed up by the next
 * section's header as it arrives.
 */
internal class StickyHeaderDecoration : RecyclerView.ItemDecoration() {
    /**
     * The holder is kept across frames; holderPosition is the adapter position bound into it, and
     * NO_POSITION means it must be bound again before drawing.
     */
    private var holder: RecyclerView.ViewHolder? = null
    private var holderPosition = RecyclerView.NO_POSITION
    private var observed: RecyclerView.Adapter<*>? = null
    /**
     * Any adapter change may shift positions or data, so each callback only forgets the bound
     * position; the holder itself is kept and reused.
     */
    private val observer = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() { holderPosition = RecyclerView.NO_POSITION }
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { holderPosition = RecyclerView.NO_POSITION }
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { holderPosition = RecyclerView.NO_POSITION }
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { holderPosition = RecyclerView.NO_POSITION }
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) { holderPosition = RecyclerView.NO_POSITION }
    }

    fun attach(view: RecyclerView) {
        // Removing first leaves a single copy of this decoration on the view even when attach runs
        // again for the same list.
        view.removeItemDecoration(this)
        view.addItemDecoration(this)
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        val provider = adapter as? AdapterDataProvider ?: return
        // The observer follows the adapter: when the list gets a new one, it moves over and the
        // binding from the old adapter is dropped.
        if (observed !== adapter) {
            observed?.unregisterAdapterDataObserver(observer)
            adapter.registerAdapterDataObserver(observer)
            observed = adapter
            holderPosition = RecyclerView.NO_POSITION
        }
        val first = parent.getChildAt(0) ?: return
        val firstPosition = parent.getChildAdapterPosition(first)
        // A child that is being removed or not yet laid out has no adapter position, so nothing is
        // drawn this frame.
        if (firstPosition == RecyclerView.NO_POSITION) return
        var headerPosition = firstPosition
        // Example: the first visible row is 5 and headers are at 0 and 3, so the walk goes 5, 4, 3
        // and stops at 3; with no header at or above, it ends at -1 and nothing is drawn.
        while (headerPosition >= 0 && !provider.isStickyHeader(headerPosition)) headerPosition--
        if (headerPosition < 0) return
        val header = headerView(parent, adapter, headerPosition)
        // The next header that reaches the pinned one pushes it up.
        var top = 0
        // The scan starts at index 1 because child 0 lies under the pinned header. Example: the
        // header is 60 px high and the next header's top is at 40, so top becomes -20 and the
        // pinned header's bottom meets the next one. The loop stops at the first later header
        // whether or not it pushes.
        for (i in 1 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position > headerPosition && position != RecyclerView.NO_POSITION && provider.isStickyHeader(position)) {
                if (child.top < header.height) top = child.top - header.height
                break
            }
        }
        canvas.save()
        // The x offset matches the width measured below (parent width minus both paddings); top
        // padding is not applied.
        canvas.translate(parent.paddingLeft.toFloat(), top.toFloat())
        header.draw(canvas)
        canvas.restore()
    }

    @Suppress("UNCHECKED_CAST")
    private fun headerView(parent: RecyclerView, adapter: RecyclerView.Adapter<*>, position: Int): View {
        // The cast lets createViewHolder and bindViewHolder take a plain ViewHolder for an adapter
        // of unknown holder type.
        val typed = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val type = typed.getItemViewType(position)
        var current = holder
        // A new view type needs a new holder, and resetting the position forces the bind below.
        if (current == null || current.itemViewType != type) {
            current = typed.createViewHolder(parent, type)
            holder = current
            holderPosition = RecyclerView.NO_POSITION
        }
        // Binding only when the position changes keeps each frame from rebinding the same header.
        if (holderPosition != position) {
            typed.bindViewHolder(current, position)
            holderPosition = position
        }
        val view = current.itemView
        val width = parent.width - parent.paddingLeft - parent.paddingRight
        // A holder view made outside a layout may have no layout params; it is then treated as
        // full width and wrap content.
        val params = view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Width is exact; height comes from the view's own params against an unspecified parent
        // height, so WRAP_CONTENT measures to its content.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED), 0, params.height)
        )
        // The view is laid out at the origin because it is drawn through the canvas translation,
        // never added to the parent.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return view
    }
}
