/*
 * Gives ViewPager2 one CategoryOther01SubFragment for each tab name passed to setData.
 * createFragment names each page, picks a fileType from its position, wraps the shared
 * EditModeViewModel for it, and stores the fragment in the caller's fragments map, which
 * getFragment reads. setData has to come first, because both the page count and the tab names come
 * from dataList.
 */
package com.elvino.transfer.other

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import com.elvino.transfer.recent.viewmodel.EditModeViewModelWrapper

class CategoryOther01FragmentStateAdapter(
    var fragments: MutableMap<Int, BaseFragment>,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    val editModelViewModel: EditModeViewModel
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    private val dataList = ArrayList<String>()

    override fun createFragment(position: Int): Fragment {
        val fragment = CategoryOther01SubFragment()
        fragment.tabName = dataList[position]
        // Position 1 gets 1 and position 2 gets 2. Position 0 and any later position get -1.
        val filetype = when (position) {
            0 -> {
                -1
            }
            1 -> {
                1
            }
            2 -> {
                2
            }

            else -> {
                -1
            }
        }

        fragment.fileType = filetype
        fragment.editModelViewModel = EditModeViewModelWrapper(editModelViewModel)
        // When ViewPager2 recreates a page, this entry is overwritten, so getFragment returns the
        // newest instance, or null for a position never created.
        fragments[position] = fragment
        return fragment
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun getFragment(position: Int): BaseFragment? {
        return fragments[position]
    }

    fun setData(list: List<String>) {
        dataList.clear()
        dataList.addAll(list)
        // Every page is refreshed, and the old map entries stay until their positions are created
        // again.
        notifyDataSetChanged()
    }
}
