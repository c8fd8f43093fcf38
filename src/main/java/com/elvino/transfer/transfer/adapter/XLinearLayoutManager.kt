package com.elvino.transfer.transfer.adapter

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** The transfer list's layout manager. */
class XLinearLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout)
