package com.elvino.transfer.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A blank list row; with a height it keeps that much space (such as above a bottom bar). */
class SpaceHolder @JvmOverloads constructor(view: View, height: Int = -1) : RecyclerView.ViewHolder(view) {
    init {
        if (height >= 0) {
            view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height)
        }
    }
}
