/*
 * Supplies ViewPager2 pages whose count equals the number of tab titles given to setData. Page 0
 * is a DynamicFragment. Each later page is a CategoryWhatsAppFragment that gets its title, a
 * fileType code and a wrapped copy of the shared edit-mode view model. Each created fragment is
 * stored in the caller-owned fragments map, so getFragment returns null for pages not created yet.
 */
package com.elvino.transfer.whatsapp.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import com.elvino.transfer.recent.viewmodel.EditModeViewModelWrapper
import com.elvino.transfer.whatsapp.ui.CategoryWhatsAppFragment
import com.elvino.transfer.whatsapp.ui.DynamicFragment

class CategoryOther02FragmentStateAdapter(
    var fragments: MutableMap<Int, BaseFragment>,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    val editModelViewModel: EditModeViewModel
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    private val dataList = arrayListOf<String>()

    override fun createFragment(position: Int): Fragment {
        val fragment = when (position) {
            0 -> {
                DynamicFragment()
            }
            else -> CategoryWhatsAppFragment().apply {
                // dataList must already hold an entry for this position, so setData has to run
                // before pages are created.
                tabName = dataList[position]
                // Position 1 maps to -1, 2 to 0, 3 to 1 and 4 to 4, and any higher position falls
                // back to -1.
                fileType = when (position) {
                    1 -> -1
                    2 -> 0
                    3 -> 1
                    4 -> 4
                    else -> -1

                }
                editModelViewModel = EditModeViewModelWrapper(this@CategoryOther02FragmentStateAdapter.editModelViewModel)
            }
        }

        // A page that is created again replaces its old map entry, so the map holds the latest
        // fragment for each position.
        fragments[position] = fragment
        return fragment
    }

    fun getFragment(position: Int): BaseFragment? {
        return fragments[position]
    }

    override fun getItemCount() = dataList.size

    fun setData(data: List<String>) {
        dataList.clear()
        dataList.addAll(data)
        // Replaces all titles and redraws everything, which also changes the page count.
        notifyDataSetChanged()
    }

}
