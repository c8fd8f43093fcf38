/*
 * Shows the photos and videos of one folder in a swipeable pager, starting on the tapped file, and
 * lets each page be picked for sending. onViewCreated reads the file, folder and selected indexes
 * from the arguments. It fills the view model only when its list is empty, then wires the toolbar
 * menu, the pager adapter and the page callback. vm().mCurrentPosition is the state everything
 * shares: the page callback writes it, and the menu actions, the select icon and the restore after
 * a new view read it. Picks go through vm().selector, and the view model is handed
 * senderFileSelector, which forwards them to the activity-wide selection.
 */
package com.elvino.transfer.media

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.ViewPagerAdapter
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.VideoFile
import com.privacy.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_media_detail.*
import kotlinx.android.synthetic.main.layout_media_detail_item.view.*
import player.service.LaunchOptions

/**
 * The media viewer: the photos and videos of one folder, page by page, opened on the tapped file
 * (arguments as WhatsAppMediaDetailFragment takes them). A tap on a page shows or hides the bar; a
 * video page's play button opens the player on the folder's videos. The bar shows the file's info
 * and picks the file for sending.
 */
class MediaDetailFragment : BaseFragment<MediaDetailVM>() {

    /** Hears the viewer's selector, as the files are picked and dropped. */
    interface FileSelector {
        fun onSelect(v: MediaFile?)
        fun onCancel(v: MediaFile?)
    }

    /**
     * Scoped to the activity, so files picked here are seen by every other page of that activity
     * that asks for the same view model.
     */
    private val senderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity())[SenderFileSelectedViewModel::class.java]
    }

    /** A file picked in the viewer is picked for sending, as on the list it came from. */
    private val senderFileSelector = object : FileSelector {
        override fun onSelect(v: MediaFile?) {
            // A null file is ignored rather than selected.
            v?.let { senderFileSelectedViewModel.selectFile(it, "preview_source") }
        }

        override fun onCancel(v: MediaFile?) {
            v?.let { senderFileSelectedViewModel.unSelectFile(it) }
        }
    }

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // Kept in the view model so that a recreated view can return to this page through
            // setCurrentItem in onViewCreated.
            vm().mCurrentPosition = position
            updateSelectIcon()
        }
    }

    override fun layoutId(): Int = R.layout.fragment_media_detail

    override fun getNavigateId(): Int = R.id.mediaDetailFragment

    override fun pageName(): String = "media_detail"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // The bundle needs this class loader before getParcelable can rebuild the app's own
        // MediaFile and MediaFolder classes.
        args.classLoader = MediaFile::class.java.classLoader
        val file = args.getParcelable<MediaFile>(CURRENT_MEDIA_FILE)
        val folder = args.getParcelable<MediaFolder>(CURRENT_MEDIA_FOLDER)
        vm().fileSelector = senderFileSelector
        // Filled once; a new view (after a configuration change) keeps the page it was on.
        if (vm().dataList.isEmpty() && file != null && folder != null) {
            // Indexes passed in by the caller are merged with the folder positions already in the
            // shared selection, so both sources start checked.
            val selected = args.getIntegerArrayList(SELECTED_INDEX_LIST) ?: arrayListOf()
            folder.files().forEachIndexed { i, f -> if (senderFileSelectedViewModel.isSelect(f)) selected.add(i) }
            vm().initData(file, folder, selected)
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.setMenu(R.menu.media_detail, Toolbar.OnMenuItemClickListener {
            // If the position has no file, for example when the list is empty, the click is
            // consumed and nothing happens.
            val current = vm().dataList.getOrNull(vm().mCurrentPosition) ?: return@OnMenuItemClickListener true
            when (it.itemId) {
                // The info page is added as a child fragment inside the info_show container, under
                // the tag "info".
                R.id.action_menu_info -> childFragmentManager.beginTransaction()
                    .add(R.id.info_show, MediaInfoFragment().apply {
                        arguments = MediaInfoFragmentArgs(current).toBundle()
                    }, "info")
                    .commit()
                R.id.action_menu_select -> {
                    // The selector does not touch the menu, so the icon is refreshed straight
                    // after the toggle.
                    vm().selector.toggle(vm().mCurrentPosition)
                    updateSelectIcon()
                }
            }
            true
        })
        // A missing HIDE_INFO_ICON argument reads as false, so the info item shows by default.
        findMenuItem(toolbar, R.id.action_menu_info).isVisible = !args.getBoolean(HIDE_INFO_ICON)

        view_pager.adapter = object : ViewPagerAdapter<MediaFile>(context, vm().dataList) {
            override fun itemLayout() = R.layout.layout_media_detail_item

            override fun onBindView(itemView: View, data: MediaFile, position: Int) {
                // INVISIBLE rather than GONE keeps the button's space in the layout on photo
                // pages.
                itemView.image_play.visibility = if (data is VideoFile) View.VISIBLE else View.INVISIBLE
                // The type check is repeated inside the lambda so that data is smart-cast to
                // VideoFile for play.
                itemView.image_play.setOnClickListener { if (data is VideoFile) play(data) }
                // Tapping the photo flips the app bar between visible and invisible, giving a
                // full-screen view.
                itemView.photo_view.setOnViewTapListener { _, _, _ ->
                    appbar.visibility = if (appbar.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
                }
                // Loading with the fragment ties Glide's request to the fragment's lifecycle.
                Glide.with(this@MediaDetailFragment).load(data.path).into(itemView.photo_view)
            }
        }
        // Registered before setCurrentItem, so a jump to a page other than 0 runs onPageSelected
        // and stores the same position.
        view_pager.registerOnPageChangeCallback(pageChangeCallback)
        view_pager.setCurrentItem(vm().mCurrentPosition, false)
        // Called explicitly because on page 0 setCurrentItem(0) does not change the page, so no
        // callback fires to set the icon.
        updateSelectIcon()
    }

    override fun onDestroyView() {
        // The callback is a field that outlives the view, so it is detached from the old pager
        // before a new view registers it again.
        view_pager.unregisterOnPageChangeCallback(pageChangeCallback)
        super.onDestroyView()
    }

    private fun updateSelectIcon() {
        // The checked or unchecked icon follows the selector's state for the current position
        // only.
        val selected = vm().selector.isSelected(vm().mCurrentPosition)
        findMenuItem(toolbar, R.id.action_menu_select)
            .setIcon(if (selected) R.drawable.ic_checked else R.drawable.ic_check)
    }

    /** Opens the player on the folder's videos, starting at this one. */
    private fun play(file: VideoFile) {
        // The play list is the view model's video list, and the start is found by path; with no
        // match, indexOfFirst gives -1.
        val videos = vm().getVideoInfoList()
        val info = LaunchOptions.Params(LaunchOptions.Builder().apply {
            playList = videos
            startIndex = videos.indexOfFirst { it.path == file.path }
            from = "media_detail"
        })
        // The player receives the params as a Serializable under the key "mediaDataKey".
        navigate(R.id.action_media_detail_to_player, Bundle().apply { putSerializable("mediaDataKey", info) })
    }

    companion object {
        /**
         * Argument keys; callers must put their values under these exact strings.
         */
        const val HIDE_INFO_ICON = "hide_info_icon"
        const val SELECTED_INDEX_LIST = "selectedIndexList"
        const val CURRENT_MEDIA_FILE = "mediaFile"
        const val CURRENT_MEDIA_FOLDER = "mediaFolder"
    }
}
