package com.elvino.transfer.listener

import android.view.View

/** A tap on a list item: its view, position and data. */
fun interface OnItemClickListener<T> {
    fun onItemClick(itemView: View, position: Int, bean: T)
}
