/*
 * Base adapter for a ViewPager2 whose pages all use one layout: subclasses supply the layout and
 * fill a page, and this class inflates and binds. The list is read as given, so callers must
 * notify after changing it.
 */
package com.elvino.transfer.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Pages of one item layout over a list, for a ViewPager2; onBindView fills a page. */
abstract class ViewPagerAdapter<T>(context: Context?, private val list: List<T>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * Used for every page; viewType is ignored when inflating.
     */
    abstract fun itemLayout(): Int

    abstract fun onBindView(itemView: View, data: T, position: Int)

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflater.inflate(itemLayout(), parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        onBindView(holder.itemView, list[position], position)
}
