/*
 * Shows a list of user profiles in a RecyclerView, inflating one item_wlan_user_list row per entry
 * and binding it through WLANUserListHolder. Entries are held as Any and cast to UserProfile only
 * at bind time, so every entry passed to setData must be a UserProfile. The click listener is
 * handed to each holder when the holder is created.
 */
package com.elvino.transfer.wlan.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvino.transfer.listener.OnItemClickListener
import app.transfer.profile.UserProfile
import com.elvino.transfer.wlan.adapter.holder.WLANUserListHolder
import com.dorverel.share.transfer.R

class WLANUserListAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val dataList: ArrayList<Any> = ArrayList()

    /**
     * Read only in onCreateViewHolder, so it must be set before rows are created; holders built
     * earlier keep the listener they were given.
     */
    var onItemClickListener: OnItemClickListener<UserProfile>? = null

    @JvmName("setItemClickListener")
    fun setOnItemClickListener(listener: OnItemClickListener<UserProfile>) {
        onItemClickListener = listener
    }

    fun setData(list: List<Any>?) {
        // A null list still clears the rows, which leaves an empty adapter.
        dataList.clear()
        list?.let {
            dataList.addAll(it)
        }
        // Redraws every row, because no per-item change is tracked.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_wlan_user_list, parent, false)
        return WLANUserListHolder(view, onItemClickListener)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val any = dataList[position]
        (holder as WLANUserListHolder).bind(any as UserProfile)
    }


}
