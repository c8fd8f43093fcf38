package com.elvino.transfer.recent.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The space below a group's pictures. */
class CategoryImagePaddingHolder(view: View) : RecyclerView.ViewHolder(view)
