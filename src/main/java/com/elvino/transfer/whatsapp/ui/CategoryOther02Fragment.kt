/*
 * Hosts a five-page ViewPager2 of file categories with a custom tab strip, and a shared edit mode
 * for picking files to delete, share or send. initView builds the adapter and links the tab strip
 * to the pager. The page-change callback then leaves or keeps edit mode on tab switches, gives the
 * menu icon to the newly selected child page and logs analytics. Edit state lives in a
 * fragment-owned EditModeViewModel and the activity-scoped whatsAppViewModel, and the observers in
 * initLiveData switch the toolbar icons and bottom bar from them. onViewCreated must create the
 * pager and callback before handleGo applies a tab from the navigation argument.
 */
package com.elvino.transfer.whatsapp.ui

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.ViewPager2
import com.elvino.transfer.ext.setClickListener as setDebounceOnClickListener
import com.dorverel.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.recent.BaseRecentFragment
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import app.navigation.FileEventTracker
import app.sender.FileSenderLauncher
import app.util.Analytics
import app.util.AppHelper as ApplicationUtils
import app.util.ResourceUtils
import com.elvino.transfer.whatsapp.adapter.CategoryOther02FragmentStateAdapter
import com.elvino.transfer.whatsapp.viewmodel.WhatsAppViewModel
import kotlinx.android.synthetic.main.frag_category_other02.*
import kotlinx.coroutines.launch

class CategoryOther02Fragment : BaseRecentFragment<WhatsAppViewModel>(R.layout.frag_category_other02, WhatsAppViewModel::class.java) {
    /**
     * Cached across view recreation: onCreateView inflates only while this is null and otherwise
     * returns the same view, so widgets and their listeners carry over to the next view.
     */
    private var rootView: View? = null
    /**
     * Scoped to the activity through requireActivity(), so its LiveData is shared with any other
     * fragment in the same activity that asks for this class.
     */
    private val whatsAppViewModel: WhatsAppViewModel by lazy { ViewModelProvider(requireActivity()).get(WhatsAppViewModel::class.java) }


    /**
     * Supplies tabIndex, which handleGo uses to open a starting page.
     */
    private val args: CategoryOther02FragmentArgs by navArgs()

    var adapter: CategoryOther02FragmentStateAdapter? = null

    /**
     * Child pages keyed by pager position, handed to the adapter at construction; this class reads
     * it to reach the current and other pages.
     */
    private val fragments = mutableMapOf<Int, BaseFragment>()

    /**
     * Built directly rather than through ViewModelProvider, so it lives exactly as long as this
     * fragment instance; it is shared with the adapter and with each selected child page.
     */
    private val editModelViewModel = EditModeViewModel()

    override fun getNavigateId() = R.id.categoryOther02Fragment

    override fun pageName() = "category_other02"

    /**
     * One-shot flag: set before leaving for the permission page and consumed by the next onStop.
     */
    var exitEditModeOnStop = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            // Inflated without a parent because the caller attaches the returned view; the alpha
            // reset below applies to a reused view as well.
            rootView = inflater.inflate(R.layout.frag_category_other02, null, false)
        }
        rootView?.alpha = 1f
        return rootView
    }

    override fun onDestroyView() {
        adapter = null
        // Detaches the adapter from the pager; the view itself is kept and reused, and initView
        // attaches a fresh adapter next time.
        viewPager.adapter = null
        super.onDestroyView()
    }

    override fun onStop() {
        if (exitEditModeOnStop) {
            // Cleared before leaving edit mode, so only the first stop after navigating away exits
            // it.
            exitEditModeOnStop = false
            editModelViewModel.enterEditMode(false)
        }
        super.onStop()
    }

    /**
     * Order matters: pager and callback (initView) before listeners and observers, and handleGo
     * last so the pager already has its adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        editModelViewModel.pageName = pageName()
        initView()
        initListener()
        initLiveData()
        handleGo()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onStart() {
        // Any selection still held, for example on return from another screen, puts the page back
        // into edit mode.
        if (senderFileSelectedViewModel.getFileCount() > 0) {
            editModelViewModel.enterEditMode(true)
        }
        super.onStart()
    }

    private fun initView() {
        // A limit of 5 keeps every one of the five pages alive, so entries in fragments stay
        // reachable from any page.
        viewPager.offscreenPageLimit = 5
        val tabList = listOf(STATUS, ALL, IMAGE, VIDEO, FILE)
        adapter = CategoryOther02FragmentStateAdapter(fragments, childFragmentManager, lifecycle, editModelViewModel)
        adapter?.setData(tabList)

        // Because rootView is reused, the tab strip may already be set up; this block runs only
        // the first time.
        if (tabLayout.adapter == null) {
            tabLayout.a(e.v.a.a.b().apply {
                a = 4
                q = 5
                j = 100
                k = R.drawable.shape_round
                i = 0
                l = false
                m = 1f
            })
            // The first override sets each tab's label; the second moves the pager to the tapped
            // tab.
            tabLayout.setAdapter(object : e.v.a.b.b.c<String?>(R.layout.item_test, tabList) {
                override fun a(view: View, data: String?, position: Int) {
                    view.findViewById<TextView>(R.id.item_text)?.text = data
                }

                override fun b(view: View, data: String?, position: Int) {
                    viewPager.setCurrentItem(position)
                }
            })
            tabLayout.J = viewPager
            tabLayout.C?.a(viewPager)
            tabLayout.K = R.id.item_text
            tabLayout.C?.l = R.id.item_text
            tabLayout.L = resources.getColor(R.color.select)
            tabLayout.C?.n = tabLayout.L
            tabLayout.M = resources.getColor(R.color.unselect)
            tabLayout.C?.m = tabLayout.M
        }
        // Unregistering first keeps a reused pager from holding the same callback twice and firing
        // it twice per page change.
        viewPager.unregisterOnPageChangeCallback(onPageChangeCallBack)
        viewPager.registerOnPageChangeCallback(onPageChangeCallBack)
        viewPager.adapter = adapter
        adapter?.notifyDataSetChanged()
        // On a recreated view, returns the pager and tab strip to the page the user last had open.
        if (pageSelectedPosition != -1) {
            tabLayout.H = pageSelectedPosition
            viewPager.currentItem = pageSelectedPosition
        }
    }

    /**
     * Stays -1 until the first page selection; handleGo and initView treat -1 as no page chosen
     * yet.
     */
    private var pageSelectedPosition = -1
    override fun onResume() {
        Analytics.trackAction("page_show", hashMapOf("act" to pageName()))
        super.onResume()
    }

    private val onPageChangeCallBack = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            // Only positions 0 to 4 exist, and the strs lookup below relies on that range.
            if (position > 4) {
                return
            }

            if (position == 0) {
                // Assigning the same value still notifies LiveData observers, so the isEditable
                // observer reapplies the toolbar state for page 0.
                whatsAppViewModel.isEditable.value = whatsAppViewModel.isEditable.value
            }

            // Called before pageSelectedPosition is updated, so the first argument is still the
            // previous page.
            handleDynamicTab(pageSelectedPosition, position)

            // Analytics labels indexed by position; the last one differs from the tab label
            // constant.
            val strs = listOf(STATUS, ALL, IMAGE, VIDEO, "doc")
            pageSelectedPosition = position

            // Pages other than 0 are given the shared edit-mode view model on each selection.
            if (position != 0) {
                (adapter?.getFragment(position) as CategoryWhatsAppFragment?)?.resetEditModeViewModel(editModelViewModel)
            }
            super.onPageSelected(position)

            switchMenuButtonView()

            Analytics.trackEvent("file_manager_classify_other02_level2", pageName(),
                    mapOf("c1" to strs[pageSelectedPosition]))

            // Clears the menu icon from every other page first, so afterwards only the visible
            // page holds it.
            for (key in fragments.keys) {
                if (key != position && fragments[key] is CategoryWhatsAppFragment) {
                    (fragments[key] as CategoryWhatsAppFragment).menuIvParent = null
                }
            }

            // Then hands the icon to the selected page and has it refresh its edit-control
            // visibility.
            for (key in fragments.keys) {
                if (key == position && fragments[key] is CategoryWhatsAppFragment) {
                    (fragments[key] as CategoryWhatsAppFragment).menuIvParent = menuIv
                    (fragments[key] as CategoryWhatsAppFragment).checkEditShow()
                }
            }
        }
    }

    private fun handleGo() {
        // Applies only when the argument asks for a page other than 0 and no page has been
        // selected yet, so a recreated view keeps the user's own choice.
        if (args.tabIndex > 0 && pageSelectedPosition == -1) {
            // Posted 100 ms later on the current thread's looper; setCurrentItem with false jumps
            // straight to the page without a scroll animation.
            Handler().postDelayed({
                viewPager.setCurrentItem(args.tabIndex, false)
                tabLayout.H = args.tabIndex
                tabLayout.setItemAnim(args.tabIndex)
            }, 100)
        }
    }

    companion object {
        const val STATUS = "status"
        const val ALL = "all"
        const val IMAGE = "image"
        const val VIDEO = "video"
        const val FILE = "file"
    }

    /**
     * Exits edit mode on tab switches. For example, moving from 2 to 0 with edit mode on clears
     * the selection and leaves edit mode. Moving from 0 to 3 does the same and, if isEditable is
     * true, also sets switchEditMode. The first selection (-1 to 0) changes nothing.
     */
    private fun handleDynamicTab(lastPosition: Int, positonOffset: Int) {
        if (lastPosition > 0 && positonOffset == 0) {
            if (editModelViewModel.enterEditMode.value == true) {
                senderFileSelectedViewModel.unSelectAllFiles()
                editModelViewModel.enterEditMode(false)
            }
        }

        if (positonOffset > 0) {
            if (whatsAppViewModel.isEditable.value == true) {
                whatsAppViewModel.switchEditMode.value = true
                senderFileSelectedViewModel.unSelectAllFiles()
                editModelViewModel.enterEditMode(false)
            }
        }

        if (lastPosition == 0 && positonOffset > 0) {
            if (editModelViewModel.enterEditMode.value == true) {
                senderFileSelectedViewModel.unSelectAllFiles()
                editModelViewModel.enterEditMode(false)
            }
        }
    }

    private fun handleSenderToPermissionPage() {
        // Set before navigating so the onStop that follows leaves edit mode once.
        exitEditModeOnStop = true
        navigate(CategoryOther02FragmentDirections.actionCategoryOther02ToPermission("TYPE_CATEGORY_WHATSAPP_SENDER",
                "STATE_NORMAL"))
    }

    private fun initListener() {
        // Receives the callback once the sender setting sheet finishes, which then leads to the
        // permission page.
        senderSettingLauncher.listener = onSenderSettingLaunchListener

        barBackIv.setOnClickListener {
            onBackPressed()
        }

        // The clear icon behaves like back, which child pages can use to leave edit mode.
        barClearIv.setDebounceOnClickListener {
            onBackPressed()
        }

        deleteCl.setOnClickListener {
            // With nothing selected, only a prompt is shown and no dialog opens.
            if (senderFileSelectedViewModel.getFileCount() == 0) {
                Toast.makeText(requireContext(), R.string.text_please_select_file, Toast.LENGTH_SHORT)
                        .show()
            } else {
                val title = ResourceUtils.getString(R.string.dialog_common_delete_title)
                val content =
                        ResourceUtils.getString(R.string.dialog_common_delete_content)
                val positiveBtn = ResourceUtils.getString(R.string.dialog_common_position)
                val negativeBtn = ResourceUtils.getString(R.string.dialog_common_negative)
                // Runs only when the positive button of the confirmation dialog is pressed.
                CustomDialog.show(this, title, content, positiveBtn, negativeBtn, View.OnClickListener {
                    FileEventTracker.reportSelectFileDelete(
                        senderFileSelectedViewModel, pageName()
                    )

                    if (pageSelectedPosition == 0) {
                        Analytics.trackEvent("select_file_delete", "WhatsAppstatus_saved", null)
                    }

                    // Bound to the view lifecycle, so the work is cancelled if the view is
                    // destroyed first.
                    viewLifecycleOwner.lifecycleScope.launch {
                        // 校验一下是否有删除非系统目录下的文件
                        val unsafeFile = senderFileSelectedViewModel.selectFileList
                                .filter {
                                    // A single path outside external storage stops the whole
                                    // delete; the toast names the first such path and no file is
                                    // removed.
                                    !it.filePath.startsWith(
                                            ApplicationUtils.getExternalStoragePath())
                                }
                        if (unsafeFile.isNotEmpty()) {
                            val firstFilePath = unsafeFile.first().filePath
                            val context = ResourceUtils.getContext()
                            Toast.makeText(context, context.getString(R.string.delete_file_error,
                                      firstFilePath), Toast.LENGTH_SHORT).show()
                            return@launch
                        }

                        // The returned count picks the result message below.
                        val fileCount = senderFileSelectedViewModel.deleteSelectedFiles()
                        editModelViewModel.enterEditMode(false)
                        // Page 0 also asks the shared view model to switch mode and reload its
                        // list.
                        if (pageSelectedPosition == 0) {
                            whatsAppViewModel.switchEditMode.value = true
                            whatsAppViewModel.reloadData.value = true
                        }

                        // Both kinds of child page refresh their lists so deleted items disappear
                        // from every tab.
                        fragments.values.forEach {
                            when (it) {
                                is CategoryWhatsAppFragment -> {
                                    it.notifyDataSetChanged()
                                }
                                is DynamicFragment -> {
                                    it.notifyDataSetChanged()
                                }
                            }
                        }
                        // Three messages: none deleted, exactly one, or a plural form that takes
                        // the count.
                        when (fileCount) {
                            0 -> Toast.makeText(requireContext(),
                                    R.string.num_files_delete_no_file, Toast.LENGTH_SHORT
                            ).show()
                            1 -> Toast.makeText(requireContext(), getString(
                                    R.string.num_files_delete_single,
                                    fileCount.toString()
                            ), Toast.LENGTH_SHORT).show()
                            else -> Toast.makeText(requireContext(), getString(
                                    R.string.num_files_delete_multi,
                                    fileCount
                            ), Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }

        shareCl?.setDebounceOnClickListener {
            // Edit mode is left only when the fragment is still attached and shareFile reports
            // success.
            if (!isDetached && shareFile()) {
                editModelViewModel.enterEditMode(false)
                if (pageSelectedPosition == 0) {
                    whatsAppViewModel.switchEditMode.value = true
                    Analytics.trackEvent("edit_more_shareon", "WhatsAppstatus_saved", null)
                }
            }
        }

        sendCl.setOnClickListener {
            // Reported on every tap, before the selection is checked.
            clickSendOrReceiveVM.sorClick()
            if (senderFileSelectedViewModel.getFileCount() > 0) {
                FileEventTracker.reportSelectFileSend(
                    senderFileSelectedViewModel, pageName()
                )
                // Opens the sender setting sheet in the child fragment manager; its result arrives
                // at onSenderSettingLaunchListener.
                senderSettingLauncher.launch(
                    childFragmentManager,
                    "TYPE_CATEGORY_WHATSAPP_SENDER", fromFragment = pageName()
                )
                if (pageSelectedPosition == 0) {
                    Analytics.trackEvent("select_file_send", "WhatsAppstatus_saved", null)
                }
            } else {
                Toast.makeText(requireActivity(), getString(R.string.text_please_select_file), Toast.LENGTH_SHORT).show()
            }
        }

        menuIv.setOnClickListener {
            // On page 0 the menu icon opens the external app through the view model; on other
            // pages it enters edit mode.
            if (pageSelectedPosition == 0) {
                whatsAppViewModel.openWhatsApp(it.context)
                Analytics.trackEvent("whatsapp_rightpull", "category_other02", null)
            } else {
                Analytics.trackAction("act_click", hashMapOf("act" to "other02_file_edit"))
                editModelViewModel.enterEditMode(true)
            }
        }
    }

    private val onSenderSettingLaunchListener = object : FileSenderLauncher.OnSettingLaunchListener {
        override fun onSettingLaunchSuccess(isSenderFull: Boolean) {
            // launchWhenResumed holds the navigation until the fragment is at least resumed, so it
            // does not run while paused behind the setting sheet.
            lifecycleScope.launchWhenResumed {
                handleSenderToPermissionPage()
            }
        }
    }

    private fun initLiveData() {
        // In edit mode the bottom bar shows and the menu hides; page 0 keeps the back icon while
        // other pages swap it for the clear icon. Leaving edit mode shows the menu only when the
        // list has data.
        editModelViewModel.enterEditMode.observe(viewLifecycleOwner, {
            if (it) {
                receiveBottomCl.visibility = View.VISIBLE
                if (pageSelectedPosition == 0) {
                    barClearIv.visibility = View.GONE
                    barBackIv.visibility = View.VISIBLE
                } else {
                    barClearIv.visibility = View.VISIBLE
                    barBackIv.visibility = View.GONE
                }
                menuIv.visibility = View.GONE
            } else {
                barClearIv.visibility = View.GONE
                receiveBottomCl.visibility = View.GONE
                barBackIv.visibility = View.VISIBLE
                if (baseRecentFragmentVM.isDataEmptyLiveData.value == true) {
                    menuIv.visibility = View.GONE
                } else {
                    menuIv.visibility = View.VISIBLE
                }
            }
        })

        // Only currentTab values 1 and 0 change the toolbar; on 0, just page 0 of this pager is
        // affected, and the bottom bar is always hidden there.
        whatsAppViewModel.isEditable.observe(viewLifecycleOwner, {
            if (DynamicFragment.currentTab == 1) {
                if (it) {
                    barClearIv.visibility = View.GONE
                    receiveBottomCl.visibility = View.VISIBLE
                    barBackIv.visibility = View.VISIBLE
                    menuIv.visibility = View.GONE
                } else {
                    barClearIv.visibility = View.GONE
                    receiveBottomCl.visibility = View.GONE
                    barBackIv.visibility = View.VISIBLE
                    menuIv.visibility = View.VISIBLE
                }
            }

            if (DynamicFragment.currentTab == 0) {
                if (pageSelectedPosition == 0) {
                    if (it) {
                        menuIv.visibility = View.GONE
                    } else {
                        menuIv.visibility = View.VISIBLE
                    }
                    receiveBottomCl.visibility = View.GONE
                }
            }
        })

        // When data exists, the menu shows only if edit mode is exactly false; a null value also
        // hides it.
        baseRecentFragmentVM.isDataEmptyLiveData.observe(viewLifecycleOwner, {
            if (it) {
                menuIv.visibility = View.GONE
            } else {
                if (editModelViewModel.enterEditMode.value == false) {
                    menuIv.visibility = View.VISIBLE
                } else {
                    menuIv.visibility = View.GONE
                }
            }
        })

        // The size of the selected-file list drives the title and the send button.
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner) {
            updateFileCount(it.size)
        }
    }

    private fun switchMenuButtonView() {
        // Page 0 shows the menu icon that opens the app; all other pages show the edit icon.
        if (pageSelectedPosition == 0) {
            menuIv.setImageResource(R.mipmap.ic_whatsapp_menu)
        } else {
            menuIv.setImageResource(R.mipmap.ic_edit)
        }
    }

    private fun updateFileCount(totalSelectedCount: Int) {
        // For example, 3 selected puts the formatted selected-item text in the title and the send
        // button at full opacity; 0 restores the default title, 0.4 alpha and the disabled
        // background.
        if (totalSelectedCount > 0) {
            val numberStr = ResourceUtils.formatString(R.string.selected_item, totalSelectedCount)
            titleTv.text = numberStr
            sendTv.alpha = 1.0f
            sendCl.setBackgroundResource(R.drawable.share_sender_bg)
        } else {
            titleTv.setText(R.string.category_whatsapp)
            sendTv.alpha = 0.4f
            sendCl.setBackgroundResource(R.drawable.share_sender_disable_bg)
        }
    }

    override fun onBackPressed() {
        findNavController().currentDestination?.let {
            // Acts only while the nav destination is this fragment and no transition is animating;
            // the current page gets the event first, and super runs when no page is stored at that
            // key, including -1.
            if (it.id == getNavigateId() && !animating) {
                fragments[pageSelectedPosition]?.let { frag -> frag.onBackPressed()
                } ?: super.onBackPressed()
            }
        }
    }
}
