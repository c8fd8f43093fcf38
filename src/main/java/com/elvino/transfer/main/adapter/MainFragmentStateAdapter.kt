package com.elvino.transfer.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.elvino.transfer.explorer.ExplorerFragment
import com.elvino.transfer.image.ImageFragment
import com.elvino.transfer.main.FilePickFragment

/**
 * The picker's pages, in tab order: music, video, picture (ImageFragment), apk, file (the storage's
 * folders, ExplorerFragment). The others list the recent files of their kind (FilePickFragment).
 */
class MainFragmentStateAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    private val titles = ArrayList<String>()

    fun setData(list: List<String>) {
        titles.clear()
        titles.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = titles.size

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> FilePickFragment.newInstance(FilePickFragment.TYPE_MUSIC)
        1 -> FilePickFragment.newInstance(FilePickFragment.TYPE_VIDEO)
        2 -> ImageFragment.newInstance()
        3 -> FilePickFragment.newInstance(FilePickFragment.TYPE_APK)
        else -> ExplorerFragment()
    }
}
