/*
 * Shows a folder's photos and videos in a ViewPager2, one page per file, starting on the file it
 * was opened with. onCreate reads the file, folder, selection and flags from the saved bundle or
 * the arguments. onActivityCreated pushes them into MediaDetailViewModel and vm() and then builds
 * the pager adapter. The page callback registered in onViewCreated keeps vm().mCurrentPosition and
 * the select icon in step, and the menu handlers act on that position. fromFileManager picks
 * between a send/save menu and an info/select menu. Navigation and back are refused while the
 * enter animation tracked by onCreateAnimator is running.
 */
package com.elvino.transfer.whatsapp.ui

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.annotation.IdRes
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.privacy.base.BaseFragment
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.ViewPagerAdapter
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.media.MediaInfoFragment
import com.elvino.transfer.media.MediaInfoFragmentArgs
import com.elvino.transfer.media.viewmodel.MediaDetailViewModel
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.sender.viewmodel.SenderViewModel
import com.elvino.transfer.whatsapp.viewmodel.WhatsAppViewModel
import com.elvino.transfer.widget.AnimConstraintLayout
import app.event.TransferWorker
import app.sender.FileSenderLauncher
import app.navigation.ToPermissionDirections
import app.stats.StatsReporter
import app.util.Analytics
import app.util.AppHelper
import app.util.ResourceUtils
import player.service.LaunchOptions.Params as PlayerInfo
import player.service.LaunchOptions.Builder as PlayerInfoBuilder
import app.player.media.util.isNotNull
import app.player.media.util.MediaUtilsKt.showShortToast as showToastText
import e.h.a.p.o.k
import kotlinx.android.synthetic.main.fragment_media_detail.*
import kotlinx.android.synthetic.main.layout_media_detail_item.view.*
import kotlinx.coroutines.launch

class WhatsAppMediaDetailFragment : BaseFragment<MediaDetailVM>() {

    /**
     * Selected positions from the arguments or saved state; they are handed to vm().initData in
     * onActivityCreated and written back in onSaveInstanceState.
     */
    private var selectedMediaIndexList: ArrayList<Int> = arrayListOf()
    /**
     * When true, the toolbar gets the send/save menu, onCurrentChanged leaves the icon alone and
     * the empty-data check in onActivityCreated is skipped.
     */
    var fromFileManager = false
    /**
     * A value of -1 hides the select item, 1 picks OtherFileSelector, and 0 or any other value
     * picks SenderFileSelector.
     */
    private var selector = -1
    private var hideInfoIcon = false
    /**
     * Holds the observer that ends a running transition animator on ON_RESUME or ON_DESTROY;
     * onCreateAnimator swaps it out each time it runs, so only one observer stays attached.
     */
    var lifecycleObserver: LifecycleEventObserver? = null
    /**
     * Its listener is attached in onViewCreated, before the Send item can call launch.
     */
    val senderSettingLauncher = FileSenderLauncher(this)

    /**
     * Set only while an enter animation runs; both navigate overloads and onBackPressed do nothing
     * while it is true, so a tap can't start navigation in mid-transition.
     */
    var animating = false

    /**
     * Scoped to this fragment, while the three below come from the activity and so are shared with
     * other fragments of the same activity.
     */
    private val mediaDetailViewModel by lazy {
        ViewModelProvider(this).get(MediaDetailViewModel::class.java)
    }

    val senderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderFileSelectedViewModel::class.java)
    }

    private val senderViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderViewModel::class.java)
    }
    private val whatsAppViewModel by lazy {
        ViewModelProvider(requireActivity()).get(WhatsAppViewModel::class.java)
    }

    private val onSenderSettingLaunchListener = SettingLaunchListener(this)

    private var mediaFile: MediaFile? = null
    private var mediaFolder: MediaFolder? = null
    /**
     * Records the position that the menu handlers and toggle read, after refreshing the select
     * icon for the new page.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            onCurrentChanged(position)
            vm().mCurrentPosition = position
        }
    }

    private fun getDrawable(): Drawable {

        val drawable = ShapeDrawable(OvalShape())

        drawable.paint.color = ResourceUtils.getColor(android.R.color.transparent)

        return drawable
    }

    /**
     * If reading the file or folder throws, it logs the error, hides info and select outside
     * file-manager mode and returns early. In that case the selection list, selector and
     * hideInfoIcon keep their defaults (empty, -1, false). The safe calls leave the menu untouched
     * when the toolbar view isn't there.
     */
    private fun handleArguments(args: Bundle) {
        fromFileManager = args.getBoolean(FROM_FILE_MANAGER)
        try {
            val mFile = args.get(CURRENT_MEDIA_FILE)
            // Type checks instead of casts: a value of another type leaves the field null, and
            // onActivityCreated treats that as missing data.
            if (mFile is MediaFile) {
                mediaFile = mFile
            }
            val mFolder = args.get(CURRENT_MEDIA_FOLDER)
            if (mFolder is MediaFolder) {
                mediaFolder = mFolder
            }
        } catch (e: Exception) {
            AppHelper.logWarnWithThrowable(TAG, e.message, e)

            //不是从FileManager页面进入的话，隐藏info和select按钮
            if (!fromFileManager) {
                toolbar?.menu?.findItem(R.id.action_menu_info)?.setVisible(false)
                toolbar?.menu?.findItem(R.id.action_menu_select)?.setVisible(false)
            }

            return
        }
        val seList = args.get(SELECTED_INDEX_LIST)
        // A safe cast: anything that isn't an ArrayList gives null, and the current list is kept.
        val arrayList = seList as? ArrayList<Int>
        arrayList?.let {
            selectedMediaIndexList.clear()
            selectedMediaIndexList.addAll(arrayList)
        }
        selector = args.getInt(FILE_SELECTOR, -1)
        hideInfoIcon = args.getBoolean(HIDE_INFO_ICON, false)
    }

    /**
     * Restores only when the marker written by onSaveInstanceState is present; its key and value
     * are the same constant, so a bundle without that pair is ignored.
     */
    private fun handleSavedInstanceStateParam(savedInstanceState: Bundle) {
        val savedInstanceState1 = savedInstanceState.getString(SAVED_INSTANCE_STATE)
        if (SAVED_INSTANCE_STATE == savedInstanceState1) {
            fromFileManager = savedInstanceState.getBoolean(FROM_FILE_MANAGER, false)
            mediaFile = savedInstanceState.getParcelable(CURRENT_MEDIA_FILE)
            mediaFolder = savedInstanceState.getParcelable(CURRENT_MEDIA_FOLDER)
            val seList = savedInstanceState.getIntegerArrayList(SELECTED_INDEX_LIST)
            if (seList != null) {
                selectedMediaIndexList.addAll(seList)
            }
            selector = savedInstanceState.getInt(FILE_SELECTOR, -1)
            hideInfoIcon = savedInstanceState.getBoolean(HIDE_INFO_ICON, false)
        }
    }

    /**
     * Goes through the NavDirections overload, so the same destination and animation guard
     * applies.
     */
    internal fun handleSenderToPermissionPage() {
        navigate(
            ToPermissionDirections(
                "TYPE_MEDIA_DETAIL_SENDER", "STATE_NORMAL"
            )
        )
    }

    private fun loadImage(file: MediaFile, imageView: ImageView) {
        e.h.a.b.b(context).a(this).a(file.path).a(k.d).a(imageView)

    }

    /**
     * Shows a checked or unchecked select icon for the page at position. It returns early on empty
     * data so the list lookup is never made against an empty list. The key comes from the
     * selector's own dataList at that index and is looked up in its selectedSet.
     */
    private fun onCurrentChanged(position: Int) {
        // 确认是哪个页面进来后
        if (fromFileManager) {
            return
        }
        val datas = vm().dataList

        if (datas.isNullOrEmpty()) {
            return
        }

        val mediaSelector = vm().selector
        val key = mediaSelector.dataList[position]
        val contains = mediaSelector.selectedSet.contains(key)

        val menu = findMenuItem(toolbar, R.id.action_menu_select)
        val resId = if (contains) R.drawable.ic_checked else R.drawable.ic_check
        menu.setIcon(resId)
    }

    /**
     * Tapping a photo flips the app bar between visible and invisible; INVISIBLE keeps its layout
     * space, so the pager's size doesn't change.
     */
    private fun toggleFullScreen() {
        if (appbar == null) return
        if (appbar.getVisibility() == View.VISIBLE) {
            appbar.setVisibility(View.INVISIBLE);
        } else {
            appbar.setVisibility(View.VISIBLE);
        }
    }

    override fun layoutId(): Int = R.layout.fragment_media_detail

    /**
     * Navigates only if getNavigateId is 0, or if the current destination is this fragment and no
     * enter animation is running. A second tap after the first navigation has already left is
     * therefore dropped. Here getNavigateId returns a fixed resource id, so only the second
     * condition decides.
     */
    override fun navigate(@IdRes resId: Int, args: Bundle?) {

        val navController = findNavController()
        val currentDestination = navController.currentDestination
        if (getNavigateId() == 0 ||
            currentDestination != null && currentDestination.id == getNavigateId() && !animating
        ) {
            AppHelper.logDebug(
                this::class.java.simpleName,
                "navigate ${resources.getResourceEntryName(resId)}"
            )
            navController.navigate(resId, args)
        }
    }

    override fun getNavigateId(): Int = R.id.whatsAppMediaDetailFragment

    override fun pageName(): String = "whatsapp_to_be_saved_media_detail"

    /**
     * Outside file-manager mode, a missing file or folder or an empty folder logs a warning, hides
     * both items and returns before any adapter is set, so the pager stays empty. In file-manager
     * mode it continues, and initData is skipped when either value is null.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //处理传来的data
        mediaDetailViewModel.cMediaFile.value = mediaFile
        mediaDetailViewModel.cMediaFolder.value = mediaFolder
        mediaDetailViewModel.cSelectIndexList.value = selectedMediaIndexList

        val folder = mediaDetailViewModel.cMediaFolder.value
        val file = mediaDetailViewModel.cMediaFile.value

        //不是从FileManager进入时，根据selector和传来的数据决定info和select按钮是否显示
        if (!fromFileManager) {
            // For example, selector 2 takes the else branch and behaves like 0.
            if (selector == -1) {
                toolbar.menu.findItem(R.id.action_menu_select).setVisible(false)
            } else {
                when (selector) {
                    0 -> {
                        vm().fileSelector = FileSelector.SenderFileSelector
                    }

                    1 -> {
                        vm().fileSelector = FileSelector.OtherFileSelector
                    }

                    else -> {
                        vm().fileSelector = FileSelector.SenderFileSelector
                    }
                }
            }

            if (hideInfoIcon) {
                toolbar.menu.findItem(R.id.action_menu_info).setVisible(false)
            }

            if (folder == null || file == null || folder.files().isEmpty()) {
                AppHelper.logWarnWithThrowable(
                    pageName(),
                    "onActivityCreated",
                    IllegalStateException("share media vm should not be empty")
                )
                toolbar.menu.findItem(R.id.action_menu_info).setVisible(false)
                toolbar.menu.findItem(R.id.action_menu_select).setVisible(false)

                return
            }
        }

        if (file != null && folder != null) {
            // Not null here because selectedMediaIndexList was assigned to it a few lines above.
            val list = mediaDetailViewModel.cSelectIndexList.value!!
            vm().initData(file, folder, list)
        }

        // Each page binds by position from vm().dataList: photos hide the play button, and videos
        // show it and open the player.
        val adapter = object : ViewPagerAdapter<MediaFile>(context, vm().dataList) {
            override fun itemLayout() = R.layout.layout_media_detail_item

            override fun onBindView(itemView: View, data: MediaFile, position: Int) {
                val photoView = itemView.photo_view
                val currentFile = vm().dataList[position] as MediaFile
                when (currentFile) {
                    is PhotoFile -> {
                        itemView.image_play.visibility = View.INVISIBLE
                    }
                    is VideoFile -> {
                        itemView.image_play.visibility = View.VISIBLE
                        val playButton = itemView.image_play
                        playButton.setOnClickListener {
                            val videoInfoList = vm().getVideoInfoList()
                            val temp = currentFile as VideoFile
                            // The video's place among the folder's videos, found by its path.
                            val index = videoInfoList.indexOfFirst { it.path == temp.path }

                            // The player gets the folder's video list starting at this video, with
                            // list, rotation and autoplay turned on; if no path matches,
                            // indexOfFirst gives -1 and that is passed on as it is.
                            val info = PlayerInfo(PlayerInfoBuilder().apply {
                                playList = videoInfoList
                                startIndex = index
                                enableList = true
                                enableRotate = true
                                autoPlay = true
                                fromLocal = true
                                from = "media_detail"
                            })

                            val bundle = Bundle().apply {
                                putSerializable("mediaDataKey", info)
                            }
                            // Uses the guarded navigate, so a tap during the enter animation does
                            // nothing.
                            navigate(R.id.action_whatsapp_to_playerFragment, bundle)
                        }
                    }
                }

                // Set on each bind for both photos and videos, so a tap on any page toggles the
                // app bar.
                photoView.setOnViewTapListener { view, x, y -> toggleFullScreen() }
                loadImage(currentFile, photoView)
            }
        }

        //这里给viewPage绑定我们的adapter
        view_pager.adapter = adapter

        // The page callback is already registered in onViewCreated, so setCurrentItem to, say, 3
        // fires onPageSelected(3), which refreshes the icon and stores 3. For page 0 there is no
        // page change to fire it, which is why onCurrentChanged is called directly.
        val cCurrent = vm().mCurrentPosition
        //第一个页面直接调用onCurrentChanged，否则切换到当前位置
        if (cCurrent == 0) {
            onCurrentChanged(0)
        } else {
            view_pager.setCurrentItem(cCurrent, false)
        }

    }


    /**
     * After hiding the keyboard, it acts only when this fragment is the current destination and
     * not animating. It then publishes the selection and pops the back stack. If there is nothing
     * to pop, the activity's back handling runs between disableOnBackPressed and a re-enable that
     * happens only if that call throws.
     */
    override fun onBackPressed() {
        AppHelper.logDebug(
            this::class.java.simpleName,
            "onBackPressed"
        )

        //关闭软键盘
        val inputMethodManager =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.let {
            // Hides the keyboard only when some view has focus and a window token.
            requireActivity().currentFocus?.windowToken?.let {
                inputMethodManager.hideSoftInputFromWindow(it, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }

        val navController = findNavController()
        if (navController.currentDestination?.id == getNavigateId() && !animating) {
            appbar.getVisibility()

            // Wraps the current selected set in a TransferWorker under the event_media_select key,
            // the same key onCreate observes to re-apply items to the selector.
            e.l.a.e.d.l.t.b.b("event_media_select").a(TransferWorker(vm().selector.selectedSet.toList()))

            if (!navController.popBackStack()) {
                //popBackStack失败时交给Activity处理返回
                disableOnBackPressed()
                try {
                    requireActivity().onBackPressed()
                } catch (e: Exception) {
                    enableOnBackPressed()
                    AppHelper.logWarnWithThrowable(
                        WhatsAppMediaDetailFragment::class.java.simpleName,
                        "onbackpress",
                        e
                    )
                }
            }
        }
    }

    /**
     * Saved state takes priority over arguments; requireArguments throws if the fragment has none.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //接收传来的select情况
        e.l.a.e.d.l.t.b.a("event_media_select", TransferWorker::class.java).a(this, Observer {
            // Marks every received item as selected in vm().selector.
            vm().selector.select(it.selectedItems, true)
        })

        // Any _select_changed event from vm() redraws the select icon for the current page.
        vm().bindVmEventHandler(this, "_select_changed") {
            onCurrentChanged(vm().mCurrentPosition)
        }

        if (savedInstanceState != null) {
            handleSavedInstanceStateParam(savedInstanceState)
        } else {
            handleArguments(requireArguments())
        }
    }

    /**
     * If nextAnim can't be loaded, for example 0 with no animation, the RuntimeException is
     * caught. A zero-length animator is used instead and animRes becomes -1, so the start and end
     * hooks get -1. Only enter animations set and clear animating.
     */
    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        var animRes = nextAnim
        val animator = try {
            AnimatorInflater.loadAnimator(context, nextAnim)
        } catch (e: RuntimeException) {
            animRes = -1
            ValueAnimator.ofFloat(0f).setDuration(0)
        }
        // Removes the previous observer so a second transition doesn't leave two observers
        // attached.
        lifecycleObserver?.let {
            viewLifecycleOwner.lifecycle.removeObserver(it)
        }
        lifecycleObserver = LifecycleEventObserver { source, event ->
            if (event == Lifecycle.Event.ON_DESTROY || event == Lifecycle.Event.ON_RESUME) {
                // end() jumps to the final state and calls onAnimationEnd, so animating is cleared
                // even when a resume or destroy cuts the animation short.
                if (animator.isRunning) {
                    animator.end()
                }
            }
        }
        lifecycleObserver?.let {
            viewLifecycleOwner.lifecycle.addObserver(it)
        }
        animator.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (enter) {
                        animating = false
                        onEnterEnd(animRes)
                    } else {
                        onExitEnd(animRes)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {
                    if (enter) {
                        animating = true
                        onEnterStart(animRes)
                    } else {
                        onExitStart(animRes)
                    }
                }
            }
        )
        return animator
    }

    /**
     * Makes sure the root is an AnimConstraintLayout, wrapping the inflated layout in a new one if
     * it isn't one already.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val inflate = inflater.inflate(layoutId(), container, false)
        return if (inflate is AnimConstraintLayout) {
            inflate
        } else {
            AnimConstraintLayout(requireContext()).also {
                it.addView(inflate)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Unregisters before super, while view_pager can still be resolved from the fragment's view.
     */
    override fun onDestroyView() {
        view_pager.unregisterOnPageChangeCallback(pageChangeCallback)

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The marker pair lets handleSavedInstanceStateParam recognise this bundle; the keys match the
     * ones it reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(SAVED_INSTANCE_STATE, SAVED_INSTANCE_STATE)
        outState.putBoolean(FROM_FILE_MANAGER, fromFileManager)
        outState.putIntegerArrayList(SELECTED_INDEX_LIST, selectedMediaIndexList)
        outState.putInt(FILE_SELECTOR, selector)
        outState.putBoolean(HIDE_INFO_ICON, hideInfoIcon)
        outState.putParcelable(CURRENT_MEDIA_FILE, mediaFile)
        outState.putParcelable(CURRENT_MEDIA_FOLDER, mediaFolder)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        senderSettingLauncher.listener = onSenderSettingLaunchListener

        // In file-manager mode Send picks the current file for sending and starts the sender's
        // checks; Save saves it to the download path, reports it, shows a toast and goes back.
        if (fromFileManager) {
            toolbar.setMenu(
                R.menu.media_detail_whatsapp_dynamic,
                Toolbar.OnMenuItemClickListener {
                    // Any item other than Send falls through to the save path below.
                    val cFile = vm().dataList[vm().mCurrentPosition] as MediaFile
                    if (it.itemId == R.id.action_menu_send) {
                        // Send returns right after the launcher starts; the launcher's listener
                        // later moves to the permission page.
                        senderFileSelectedViewModel.selectFile(cFile, "preview_source")
                        senderSettingLauncher.launch(childFragmentManager, "TYPE_MEDIA_DETAIL_SENDER", pageName())
                        return@OnMenuItemClickListener true
                    }

                    if (cFile.isNotNull()) {

                        val needToBeSavedList = mutableListOf<MediaFile>()
                        needToBeSavedList.add(cFile)

                        // The report, toast and back navigation run only after
                        // batchSaveMediaToDownLoadPath returns, and are skipped if the context is
                        // gone by then.
                        lifecycleScope.launch {

                            //保存数据，保存结束后统计
                            context?.let {
                                whatsAppViewModel.batchSaveMediaToDownLoadPath(it, needToBeSavedList)

                                //统计保存个数
                                StatsReporter.reportSaveStatus(cFile, pageName())

                                showToastText(context, ResourceUtils.getString(R.string.save_success))

                                onBackPressed()
                            }
                        }
                    }
                    true
                },
            )
        } else {
            toolbar.setMenu(
                R.menu.media_detail,
                Toolbar.OnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.action_menu_info -> {
                            // 统计点击info
                            val cFile = vm().dataList[vm().mCurrentPosition] as MediaFile
                            when (cFile) {
                                is PhotoFile -> {
                                    Analytics.logEvent("media_detail_image_menu_info", pageName(), null)
                                }
                                is VideoFile -> {
                                    Analytics.logEvent("media_detail_video_menu_info", pageName(), null)
                                }
                            }

                            // Added through childFragmentManager into info_show, so the info panel
                            // lives inside this fragment's layout.
                            val fragment = MediaInfoFragment().apply {
                                arguments = MediaInfoFragmentArgs(cFile).toBundle()
                            }
                            childFragmentManager.beginTransaction()
                                .add(R.id.info_show, fragment, "info")
                                .commit()
                        }
                        R.id.action_menu_select -> {
                            val cFile = vm().dataList[vm().mCurrentPosition] as MediaFile
                            when (cFile) {
                                is PhotoFile -> {
                                    Analytics.logEvent("file_manager_preview_image_select", pageName(), null)
                                }
                                is VideoFile -> {
                                    Analytics.logEvent("file_manager_preview_video_select", pageName(), null)
                                }
                            }
                            // Analytics are logged before toggle, so they fire for every tap
                            // whichever selector is active.
                            toggle()
                        }
                    }
                    true
                },
            )
        }

        // In file-manager mode a non-blank value clears every sender selection, including the file
        // picked by Send.
        senderViewModel.closeSenderScanLiveData.observe(viewLifecycleOwner, Observer {
            if (it.isNotBlank() && fromFileManager) {
                senderFileSelectedViewModel.unSelectAllFiles()
            }
        })

        // Walks only the toolbar children present right after setMenu, and gives each action view
        // a listener that consumes long presses.
        for (j in 0..toolbar.childCount - 1) {
            val view = toolbar.getChildAt(j)
            if (view is ActionMenuView) {
                for (i in 0..view.childCount - 1) {
                    //禁用长按
                    view.getChildAt(i)?.setOnLongClickListener(ConsumeLongClickListener())
                }
            }
        }

        // Registered last, after the menu exists, because the callback reads the select item
        // through onCurrentChanged.
        view_pager.registerOnPageChangeCallback(pageChangeCallback)
    }

    /**
     * In sender mode it checks the selection state before flipping it: a selected file is
     * unselected in senderFileSelectedViewModel, otherwise it is selected. It then flips
     * vm().selector. Flipping first would invert that check. OtherFileSelector only flips the
     * local selector.
     */
    fun toggle() {
        when (vm().fileSelector) {
            FileSelector.SenderFileSelector -> {
                if (vm().selector.isSelected(vm().mCurrentPosition)) {
                    val cFile = vm().dataList[vm().mCurrentPosition] as BaseFile
                    senderFileSelectedViewModel.unSelectFile(cFile)
                } else {
                    val cFile = vm().dataList[vm().mCurrentPosition] as BaseFile
                    senderFileSelectedViewModel.selectFile(cFile, "preview_source")
                }
            }
            else -> {}
        }
        vm().selector.toggle(vm().mCurrentPosition)
    }

    /**
     * Same destination and animation guard as the resource-id overload, applied to a NavDirections
     * action.
     */
    fun navigate(direction: NavDirections) {
        val navController = findNavController()
        val currentDestination = navController.currentDestination
        if (getNavigateId() == 0 ||
            currentDestination != null && currentDestination.id == getNavigateId() && !animating
        ) {
            AppHelper.logDebug(
                this::class.java.simpleName,
                "navigate ${resources.getResourceEntryName(direction.actionId)}"
            )
            navController.navigate(direction)
        }
    }

    /**
     * Chosen from the selector value in onActivityCreated and read by toggle.
     */
    enum class FileSelector {
        SenderFileSelector,
        OtherFileSelector
    }

    /**
     * The keys are shared by the arguments, onSaveInstanceState and handleSavedInstanceStateParam;
     * TAG labels log lines.
     */
    companion object {
        const val TAG = "MediaDetailFragment"
        const val HIDE_INFO_ICON = "hide_info_icon"
        const val FILE_SELECTOR = "fileSelector"
        const val SELECTED_INDEX_LIST = "selectedIndexList"
        const val FROM_FILE_MANAGER = "file_manager"
        const val CURRENT_MEDIA_FILE = "mediaFile"
        const val CURRENT_MEDIA_FOLDER = "mediaFolder"
        const val SAVED_INSTANCE_STATE = "SAVED_INSTANCE_STATE"
    }
}
