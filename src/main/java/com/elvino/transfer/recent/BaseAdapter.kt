package com.elvino.transfer.recent

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.elvino.transfer.model.FileGroup

/** A list of file groups, with the inflater its rows are made with. */
abstract class BaseAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    abstract fun notifyDataSetChanged(dataList: List<FileGroup>)
}
