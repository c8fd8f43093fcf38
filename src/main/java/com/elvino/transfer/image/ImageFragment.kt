/*
 * Shows the device's images in a three-column grid with sticky headers and two tabs, a flat photo
 * list and an album list, and both tabs feed the same LiveData in ImageViewModel. A tab click sets
 * the shared companion field currentMode, restyles the tab buttons, pushes a new list into
 * imagesLiveDataAlbum and restores the scroll spot that the scroll listener saved for that tab.
 * Images load once storage permission is granted, either at once in onActivityCreated or through
 * the permission LiveData observer. The image observer hands the list to the adapter and switches
 * between the grid and the empty view. Setup runs only while isFirst is true, and onDestroy resets
 * both isFirst and the tab mode.
 */
package com.elvino.transfer.image

import android.Manifest
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorverel.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.image.adapter.ImagesAdapter
import com.elvino.transfer.image.entity.ImageTabType
import com.elvino.transfer.image.viewmodel.ImageViewModel
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.widget.StickyHeadersGridLayoutManager
import kotlinx.android.synthetic.main.frag_image.view.*
import kotlinx.coroutines.launch
import app.util.Analytics.EventTracker
import app.hotspot.PermissionHelper
import app.util.AppHelper
import app.util.ResourceUtils
import app.player.media.util.MediaUtilsKt as ViewHelper

open class ImageFragment : BaseFragment(R.layout.frag_image) {

    companion object {
        const val TAG = "ImageFragment"
        const val SPAN_COUNT = 3
        const val ITEM_SPACE = 4
        /**
         * Kept in the companion, so it outlives any one fragment instance; onDestroy puts it back
         * to PHOTO_TYPE.
         */
        var currentMode = ImageTabType.PHOTO_TYPE

        @JvmStatic
        fun newInstance() =
            ImageFragment()
    }

    private val permissionArray by lazy {
        arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    private val normalPermissionHelper = PermissionHelper(this)

    private var imagesAdapter: ImagesAdapter? = null

    /**
     * Adapter position of the top visible child, saved per tab so each tab returns to its own
     * spot.
     */
    private var lastPositionMap = ArrayMap<ImageTabType, Int>()
    /**
     * Pixel offset of that child, stored as its top minus 46dp and used later by
     * scrollToPositionWithOffset.
     */
    private var lastOffsetMap = ArrayMap<ImageTabType, Int>()

    private var permissionObserver: Observer<Boolean>? = null
    private var imageObserver: Observer<List<MediaFolder>>? = null

    private val imageViewModel: ImageViewModel by lazy {
        ViewModelProvider(this).get(ImageViewModel::class.java)
    }

    private val senderFileSelectedViewModel: SenderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderFileSelectedViewModel::class.java)
    }

    private val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }

    /**
     * Saves the top child's position and offset under the current tab. For example, a child top of
     * 200px at density 2.0 gives 200 - 92 = 108.
     */
    private fun getPositionAndOffset(imagesRv: RecyclerView) {
        val topView = imagesRv.layoutManager?.getChildAt(0)
        topView?.let {
            val lastOffset =
                it.top - ViewHelper.dpToPxInt(imagesRv.context, 46f)
            lastOffsetMap[currentMode] = lastOffset
            lastPositionMap[currentMode] = imagesRv.layoutManager?.getPosition(it)!!
        }
    }

    private fun hideLoading() {
        requireView().progressBar.hide()
    }

    private fun initListener() {
        requireView().photoTv.setOnClickListener {
            EventTracker.trackEvent(
                "file_manager_image_level2",
                "image"
            )
            showLoading()
            currentMode = ImageTabType.PHOTO_TYPE
            updateBottomView(currentMode)
            // The photo list is built inside lifecycleScope, and scrollToPosition runs only after
            // the new list is set.
            lifecycleScope.launch {
                imageViewModel.imagesLiveDataAlbum.value =
                    imageViewModel.getPhoto(imageViewModel.allImages)
                scrollToPosition()
            }
        }

        requireView().albumTv.setOnClickListener {
            EventTracker.trackEvent(
                "file_manager_image_level2",
                "image"
            )
            showLoading()
            currentMode = ImageTabType.ALBUM_TYPE
            updateBottomView(currentMode)
            // The album list is already held by the view model, so it is set at once without a
            // coroutine.
            imageViewModel.imagesLiveDataAlbum.value = imageViewModel.album
            scrollToPosition()
        }

        // Each scroll state change saves the spot for currentMode; a tab click only restores a
        // spot and saves nothing first.
        requireView().imagesRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                getPositionAndOffset(recyclerView)
            }
        })
    }

    private fun initLiveData() {
        permissionObserver =
            normalPermissionHelper.permissionLiveData.safeObserve(
                viewLifecycleOwner,
            ) {
                // When permission is granted, images load; otherwise checkPermission is called
                // again for both storage permissions.
                if (it == true) {
                    context?.let {
                        imageViewModel.getImages(it, this)
                    }
                } else {
                    normalPermissionHelper.checkPermission(
                        permissionArray
                    )
                }
            }

        imageObserver = imageViewModel.imagesLiveDataAlbum.safeObserve(
            viewLifecycleOwner,
        ) {
            if (it != null && it.isNotEmpty()) {
                AppHelper.logVerbose(TAG, "image:" + it.size)
                // The isFirst flag is passed as the second argument of setHeadData.
                if (imageViewModel.isFirst.value == true) {
                    imagesAdapter?.setHeadData(it, true)
                } else {
                    imagesAdapter?.setHeadData(it, false)
                }
                showEmptyLayout(false)
                hideLoading()
            }
            // A null or empty list shows the empty view; the non-empty branch above has already
            // hidden the progress bar.
            if (it == null || it.isEmpty()) {
                showEmptyLayout(true)
            }
        }
    }

    /**
     * Removes only the two observers this fragment registered, and only when the LiveData still
     * has observers.
     */
    private fun removeLiveData() {
        if (imageViewModel.imagesLiveDataAlbum.hasObservers()) {
            imageObserver?.let {
                imageViewModel.imagesLiveDataAlbum.removeObserver(
                    it
                )
            }
        }
        if (normalPermissionHelper.permissionLiveData.hasObservers()) {
            permissionObserver?.let { normalPermissionHelper.permissionLiveData.removeObserver(it) }
        }
    }

    private fun scrollToPosition() {
        // A tab that was never scrolled falls back to position 0 and offset 0. A saved position of
        // 12 with offset -30 gives scrollToPositionWithOffset(12, -30), while position 0 goes to
        // the top and ignores the offset.
        val position = lastPositionMap.getOrDefault(currentMode, 0)
        val offset = lastOffsetMap.getOrDefault(currentMode, 0)
        if (requireView().imagesRv.layoutManager != null && position > 0) {
            (requireView().imagesRv.layoutManager as StickyHeadersGridLayoutManager<ImagesAdapter>).scrollToPositionWithOffset(
                position,
                offset
            )
        } else {
            (requireView().imagesRv.layoutManager as StickyHeadersGridLayoutManager<ImagesAdapter>).scrollToPosition(
                0
            )
        }
    }

    private fun showEmptyLayout(isEmpty: Boolean) {
        if (isEmpty) {
            // The progress bar is hidden here only for the empty case, because the observer hides
            // it when there is data.
            hideLoading()
        }
        requireView().emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the grid's space in the layout while the empty view is
        // shown.
        requireView().imagesRv.visibility =
            if (isEmpty) View.INVISIBLE else View.VISIBLE
        if (isEmpty) {
            requireView().emptyContentTv.text = ResourceUtils.getString(R.string.no_photo)
        }
    }

    private fun showLoading() {
        requireView().progressBar.show()
    }

    /**
     * The selected tab gets white text on the blue background; the other tab gets the faded white
     * text and no background.
     */
    private fun updateBottomView(mode: ImageTabType) {
        when (mode) {
            ImageTabType.PHOTO_TYPE -> {
                requireView().photoTv.setTextColor(ResourceUtils.getColor(R.color.color_white))
                requireView().photoTv.background = ResourceUtils.getDrawable(R.drawable.shape_blue_button_bg)
                requireView().albumTv.setTextColor(ResourceUtils.getColor(R.color.color_white_alpha61))
                requireView().albumTv.background = null
            }
            ImageTabType.ALBUM_TYPE -> {
                requireView().albumTv.setTextColor(ResourceUtils.getColor(R.color.color_white))
                requireView().albumTv.background = ResourceUtils.getDrawable(R.drawable.shape_blue_button_bg)
                requireView().photoTv.setTextColor(ResourceUtils.getColor(R.color.color_white_alpha61))
                requireView().photoTv.background = null
            }
        }
    }

    fun initView() {

        imageViewModel.isEditable.value = true
        // The adapter is reused if it already exists, so its data and selection survive the view
        // being rebuilt.
        if (imagesAdapter == null) {
            imagesAdapter = ImagesAdapter(imageViewModel, senderFileSelectedViewModel, this)
        }

        val newLayoutManager = StickyHeadersGridLayoutManager<ImagesAdapter>(
            requireContext(),
            SPAN_COUNT
        )
        newLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val size = imagesAdapter?.dataList?.size ?: 0
                // A position past the loaded data asks for more images and takes no span
                return if (size > 0 && position > size - 1) {
                    imageViewModel.getImages(requireContext(), this@ImageFragment)
                    0
                } else {
                    // The adapter decides how many of the three spans each loaded position takes.
                    imagesAdapter!!.getSpanSize(position)
                }
            }
        }
        newLayoutManager.apply {
            initialPrefetchItemCount = 4
        }
        requireView().imagesRv.layoutManager = newLayoutManager
        requireView().imagesRv.adapter = imagesAdapter

        // The spacing decoration is added only once, so calling initView again does not double the
        // gaps.
        if (requireView().imagesRv.itemDecorationCount == 0) {
            requireView().imagesRv.addItemDecoration(
                SpacesItemDecoration(
                    ViewHelper.dpToPxInt(
                        context,
                        ITEM_SPACE.toFloat()
                    )
                )
            )
        }
        updateBottomView(currentMode)
        requireView().imagesRv.setHasFixedSize(true)
        requireView().imagesRv.setItemViewCacheSize(16)
    }

    /**
     * The view, the listeners and the first load are set up only while isFirst is true. Observers
     * are attached on every call, because onDestroyView detaches them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        AppHelper.logVerbose(TAG, "onActivityCreated")
        if (imageViewModel.isFirst.value == true) {
            initView()
            initListener()
            if (normalPermissionHelper.checkPermission(permissionArray)) {
                AppHelper.logVerbose("image permission", "success")
                context?.let { imageViewModel.getImages(it, this@ImageFragment) }
            }
        }
        initLiveData()
        imagesAdapter?.initLiveData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppHelper.logVerbose(TAG, "onCreate")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppHelper.logVerbose(TAG, "onCreateView")
        // The root view comes from the activity-scoped MainViewModel rather than being inflated
        // here.
        return mainViewModel.getImageFragmentView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppHelper.logVerbose(TAG, "onDestroy")
        // Resetting isFirst makes the next instance set up its view and load again from scratch.
        imageViewModel.isFirst.value = true
        currentMode = ImageTabType.PHOTO_TYPE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AppHelper.logVerbose(TAG, "onDestroyView")
        removeLiveData()
        imagesAdapter?.removeLiveData()
    }

    override fun onPause() {
        AppHelper.logVerbose(TAG, "onPause")
        super.onPause()
    }

    /**
     * With isFirst set and permission held, images load at once. Otherwise a load is posted 1000
     * ms later and runs only if the fragment still has a context.
     */
    override fun onResume() {
        AppHelper.logVerbose(TAG, "onResume")
        super.onResume()
        val hasPermission = normalPermissionHelper.hasPermissions(
            permissionArray
        )
        if (imageViewModel.isFirst.value == true && hasPermission) {
            context?.let {
                imageViewModel.getImages(it, this)
            }
        } else {
            Handler().postDelayed({
                context?.let { imageViewModel.getImages(it, this@ImageFragment) }
            }, 1000)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppHelper.logVerbose(TAG, "onViewCreated")
    }


    override fun getNavigateId(): Int {
        return R.id.mainFragment
    }

    /**
     * Adds space on the right and bottom of every cell only. With ITEM_SPACE 4, each cell gets a
     * 4dp gap to its right and below it.
     */
    class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.bottom = space
            outRect.right = space
        }
    }

}
