/*
 * Shows the summary screen after a file transfer: total size, average speed, the count of finished
 * files with up to five thumbnails, and a five-star rating row. Two activity-scoped view models
 * supply the user profile and the home or recent navigation. LiveData from FileTransferManager's
 * send profile view model drives the figures, and both observers are tied to the view lifecycle.
 * Leaving by the close button, the back key or the view-now link tracks an analytics event, moves
 * away and then calls FileTransferManager.reset(). On a first close over a local network with WLAN
 * transfer off, a one-time dialog runs first and exits through DialogChoiceClickListener.
 */
package com.elvino.transfer.transfer

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.elvino.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.dialog.RateDialog
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.protocol.TransferTaskItem
import app.transfer.FileTransferManager
import app.transfer.udp.AppConstants
import app.util.Analytics
import app.util.AppHelper
import app.util.ResourceUtils
import app.util.SizeFormatter
import app.image.ImageLoaderProvider
import app.gen.support.text.StringBuilderHelper
import norrator.hello.filetransfer.protocol.UserProfileViewModel

/**
 * The Fragment constructor inflates frag_transfer_finish, and every view is looked up by id each
 * time it is needed rather than cached.
 */
class TransferFinishFragment : Fragment(R.layout.frag_transfer_finish) {

    /**
     * Scoped to the activity, so this is the same MainViewModel instance other fragments of that
     * activity get; lazy because requireActivity only works once the fragment is attached.
     */
    private val mainViewModel by lazy { ViewModelProvider(requireActivity()).get(MainViewModel::class.java) }

    /**
     * Also activity-scoped; read for the current user profile and for whether this side is the
     * sender.
     */
    private val userProfileViewModel by lazy { ViewModelProvider(requireActivity()).get(UserProfileViewModel::class.java) }

    /**
     * Page name passed to Analytics.trackEvent when the view-now link is tapped.
     */
    fun pageName(): String {
        return "transfer_finish"
    }

    /**
     * Clears four view-tree owner tags from the root layout before teardown, so the detached view
     * no longer holds those owner references.
     */
    override fun onDestroyView() {
        try {
            // requireView throws once the view is gone. The catch absorbs that and any other
            // failure, so super.onDestroyView always runs.
            requireView().findViewById<RelativeLayout>(R.id.fragmentRoot)?.setTag(androidx.preference.R.id.fragment_container_view_tag, null)
            requireView().findViewById<RelativeLayout>(R.id.fragmentRoot)?.setTag(androidx.activity.R.id.view_tree_lifecycle_owner, null)
            requireView().findViewById<RelativeLayout>(R.id.fragmentRoot)?.setTag(androidx.activity.R.id.view_tree_view_model_store_owner, null)
            requireView().findViewById<RelativeLayout>(R.id.fragmentRoot)?.setTag(androidx.activity.R.id.view_tree_saved_state_registry_owner, null)
        } catch (e: Exception) {
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A clickable root consumes taps that land on empty space, so they do not pass through to
        // views beneath this fragment.
        view.setOnClickListener(NoOpClickListener)
        // Order: rating row visibility, then click and key listeners, then the LiveData observers
        // that fill in the figures; initData is empty.
        initView()
        initData()
        initListener()
        initLiveData()
    }

    private fun initView() {
        // The rating row is hidden when the stored flag read here is true, and shown otherwise,
        // including when it was never stored, since the default passed is false.
        if (StringBuilderHelper.getBoolean("has_open_gp", "key", "spfile", 0, "has_open_gp", false)) {
            requireView().findViewById<LinearLayout>(R.id.rateLayout).visibility =
               View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.rateLayout).visibility =
               View.VISIBLE

        }
    }

    private fun initData() {

    }

    private fun initListener() {
        // Stars in left-to-right order, so a star's position in this list is its score from 0 to
        // 4.
        val imageViewList = listOf<View>(
            requireView().findViewById<ImageView>(R.id.startImage0),
            requireView().findViewById<ImageView>(R.id.startImage1),
            requireView().findViewById<ImageView>(R.id.startImage2),
            requireView().findViewById<ImageView>(R.id.startImage3),
            requireView().findViewById<ImageView>(R.id.startImage4)
        )
        imageViewList.forEach {
            // Example: tapping the third star gives score 2, so stars 0 to 2 turn on, 3 and 4 turn
            // off, and RateDialog receives 2 with this fragment and the page name.
            it.setOnClickListener { view ->
                val score = imageViewList.indexOf(view)
                (0 until imageViewList.size).forEach { index ->
                    if (index <= score) {
                        (imageViewList[index] as ImageView).setImageResource(R.mipmap.ic_star_on)
                    } else {
                        (imageViewList[index] as ImageView).setImageResource(R.mipmap.ic_star_off)
                    }
                }
                RateDialog.show(requireContext(), this, score, "transfer_finish")
            }
        }

        // 退出
        requireView().findViewById<ImageView>(R.id.closeImage).setOnClickListener {
            // The dialog appears only when a profile exists, it is on a local network, the
            // first-use flag is still true (default true when unset) and WLAN transfer is not
            // already enabled.
            val userProfile = userProfileViewModel.currentUserProfile
            if (userProfile != null && userProfile.isLocalNetwork
                && StringBuilderHelper.getBoolean("first_time_use_wlan", "key", "spfile", 0, "first_time_use_wlan", true)
                && !AppHelper.isWlanToTransferEnabled()
            ) {
                // The flag is cleared before the dialog shows, so later closes fail the check
                // above and exit directly.
                StringBuilderHelper.putBoolean("first_time_use_wlan", "key", "spfile", 0, "first_time_use_wlan", false)
                // Not cancelable, so the screen is left only through one of the two buttons, and
                // both of them call exit.
                CustomDialog.show(
                    this,
                    getString(R.string.dialog_wlan_transfer_title),
                    getString(R.string.dialog_wlan_transfer_content),
                    getString(R.string.dialog_transfer_exit_position),
                    getString(R.string.dialog_transfer_exit_negative),
                    DialogChoiceClickListener(0, this),
                    DialogChoiceClickListener(1, this),
                    cancelable = false
                )
            } else {
                exit()
            }
        }

        // 查看文件
        requireView().findViewById<TextView>(R.id.viewNowTv).setOnClickListener {
            Analytics.track(
                "act_click", linkedMapOf(
                    "act" to "transfer_view_now",
                    "orderid" to AppConstants.orderId,
                    "source_path" to AppConstants.sourcePath.toString()
                )
            )
            val navController = findNavController()
            val currentDestination = navController.currentDestination
            // An action id is resolved from the current destination, so navigation is attempted
            // only while that destination is transferFragment; otherwise the tap only logs and
            // resets.
            if (currentDestination != null && currentDestination.id == R.id.transferFragment) {
                navController.navigate(ActionOnlyNavDirections(R.id.action_transfer_to_receive_record))
            }
            Analytics.trackEvent(pageName(), "receive_record")
            FileTransferManager.reset()
        }

        // The root must be focusable in touch mode and hold focus for its key listener to receive
        // the back key.
        requireView().findViewById<RelativeLayout>(R.id.fragmentRoot)!!.isFocusableInTouchMode = true
        requireView().findViewById<RelativeLayout>(R.id.fragmentRoot)!!.requestFocus()
        // Only the release of the back key is handled, so one press runs this once; returning true
        // consumes it and skips default back handling, while other keys return false and pass on.
        requireView().findViewById<RelativeLayout>(R.id.fragmentRoot)!!
            .setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Analytics.track(
                        "act_click", linkedMapOf(
                            "act" to "transfer_finish_exit",
                            "orderid" to AppConstants.orderId,
                            "source_path" to AppConstants.sourcePath.toString()
                        )
                    )
                    // Senders go back to home and receivers to the recent screen, the same choice
                    // exit makes after popping its own back stack.
                    if (userProfileViewModel.isSender()) {
                        mainViewModel.popToHomeFragment()
                    } else {
                        mainViewModel.popToRecentFragment()
                    }
                    FileTransferManager.reset()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
    }

    /**
     * Shared exit path for the close button and both dialog buttons: track, pop, return to home or
     * recent, then reset the transfer manager.
     */
    internal fun exit() {
        Analytics.track(
            "act_click", linkedMapOf(
                "act" to "transfer_finish_exit",
                "orderid" to AppConstants.orderId,
                "source_path" to AppConstants.sourcePath.toString()
            )
        )
        // findNavController throws when no NavController is found, and any pop failure is
        // swallowed too, so the navigation and reset below still run.
        try {
            findNavController().popBackStack()
        } catch (e: Exception) {

        }
        if (userProfileViewModel.isSender()) {
            mainViewModel.popToHomeFragment()
        } else {
            mainViewModel.popToRecentFragment()
        }
        FileTransferManager.reset()
    }

    private fun initLiveData() {
        // Totals are rebuilt from every value in the map on each emission, so the shown figures
        // always cover the whole current map.
        FileTransferManager.sendProfileViewModel.sendProfileLiveData.safeObserve(
            viewLifecycleOwner
        ) { sendProfileMap ->
            val sendProfileList = sendProfileMap.values

            var totalSize = 0L
            var totalDuration = 0L
            sendProfileList.forEach {
                totalSize += it.size
                totalDuration += it.duration
            }

            // format returns a pair: first is the number text, second the unit, which fills a
            // formatted string resource.
            val totalSizePair = SizeFormatter.format(totalSize)
            requireView().findViewById<TextView>(R.id.sizeTv).text = totalSizePair.first
            requireView().findViewById<TextView>(R.id.sizeUnitTv).text = ResourceUtils.getFormattedString(R.string.text_transfer_size_prefix, totalSizePair.second)

            // Example: a total size of 4000 over a total duration of 4 formats 1000 as the speed;
            // with a total duration of 0 the division is skipped and the total size itself is
            // formatted.
            val speedPair = if (totalDuration != 0L) {
                SizeFormatter.format(totalSize / totalDuration)
            } else {
                SizeFormatter.format(totalSize)
            }
            requireView().findViewById<TextView>(R.id.speedTv).text = speedPair.first
            // The speed unit gets "/S" appended before it is put into the string resource.
            requireView().findViewById<TextView>(R.id.speedUnitTv).text = ResourceUtils.getFormattedString(R.string.text_transfer_speed_prefix, speedPair.second + "/S")

            val finishFileList = mutableListOf<TransferObject>()

            // state 2: transfer finished
            FileTransferManager.sendProfileViewModel.transferTaskLiveData.value?.toMutableList()?.filterIsInstance<TransferTaskItem>()?.map {
                it.itemList.flatten()
            }?.flatten()?.filter {
                it.state == 2
            }?.let {
                finishFileList.addAll(it)
            }
        }
        FileTransferManager.sendProfileViewModel.transferTaskLiveData.safeObserve(
            viewLifecycleOwner
        ) { fileInfoTaskList ->
            val finishFileList = mutableListOf<TransferObject>()
            // Each TransferTaskItem holds a nested itemList; flattening both levels yields every
            // TransferObject, and only those in state 2 count as finished, while other task
            // entries are dropped by filterIsInstance.
            fileInfoTaskList.toMutableList().filterIsInstance<TransferTaskItem>().map {
                it.itemList.flatten()
            }.flatten().filter {
                it.state == 2
            }.let {
                finishFileList.addAll(it)
            }

            requireView().findViewById<TextView>(R.id.fileCountTv).text =
                finishFileList.size.toString()
            // The plural label is used only above one file, so 0 or 1 finished file gets the
            // single form.
            requireView().findViewById<TextView>(R.id.fileUnitTv).text =
                ResourceUtils.getString(if (finishFileList.size > 1) R.string.text_file_multi else R.string.text_file_single )


            val imageViewList = listOf(
                requireView().findViewById<ImageView>(R.id.image1),
                requireView().findViewById<ImageView>(R.id.image2),
                requireView().findViewById<ImageView>(R.id.image3),
                requireView().findViewById<ImageView>(R.id.image4),
                requireView().findViewById<ImageView>(R.id.image5)
            )

            val cardViewList = listOf(
                requireView().findViewById<CardView>(R.id.cardView1),
                requireView().findViewById<CardView>(R.id.cardView2),
                requireView().findViewById<CardView>(R.id.cardView3),
                requireView().findViewById<CardView>(R.id.cardView4),
                requireView().findViewById<CardView>(R.id.cardView5)
            )

            // Example: 8 finished files show all five cards with the first five files plus the
            // mask and more icon; 3 files show cards 1 to 3 and hide 4 and 5, and exactly 5 shows
            // all cards without the mask.
            if (finishFileList.size > 5) {
                cardViewList.forEach {
                    it.visibility = View.VISIBLE
                }
                (0 until 5).forEach {
                    loadImage(imageViewList[it], finishFileList[it])
                }
                requireView().findViewById<RelativeLayout>(R.id.maskLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.moreIv).visibility = View.VISIBLE
            } else {
                cardViewList.forEachIndexed { index, cardView ->
                    if (index < finishFileList.size) {
                        cardView.visibility = View.VISIBLE
                        loadImage(imageViewList[index], finishFileList[index])
                    } else {
                        cardView.visibility = View.GONE
                    }
                }
                requireView().findViewById<RelativeLayout>(R.id.maskLayout).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.moreIv).visibility = View.GONE
            }

            // Hidden again on each emission, then shown when at least one finished file has a
            // toSid equal to AppHelper.getIspProvider().
            requireView().findViewById<TextView>(R.id.viewNowTv).visibility =
                View.GONE
            if (finishFileList.isNotEmpty()) {
                finishFileList.forEach {
                    if (it.toSid == AppHelper.getIspProvider()) {
                        requireView().findViewById<TextView>(R.id.viewNowTv).visibility =
                            View.VISIBLE
                        return@forEach
                    }
                }
            }
        }
    }

    /**
     * Picks an image source by priority: a thumbnail file wins, otherwise the type decides. For
     * types 3, 0 and 1, a file whose toSid equals AppHelper.getIspProvider() loads toPath and any
     * other loads fromPath; types 2 and 4 get fixed resources, and other types load nothing.
     */
    fun loadImage(imageView: ImageView, transferObject: TransferObject) {
        if (transferObject.thumbnailFile != null) {
            ImageLoaderProvider.get().loadThumbnail(
                imageView,
                transferObject.thumbnailFile!!.absolutePath
            )
        } else if (transferObject.type == 3) {
            //发送端加载本地 fromPath
            if (transferObject.toSid == AppHelper.getIspProvider()) {
                //接收端加载本地相册 toPath
                transferObject.toPath?.let {
                    // A null toPath leaves the image view unchanged.
                    ImageLoaderProvider.get().loadPath(imageView, it)
                }
            } else {
                //默认加载 fromPath
                ImageLoaderProvider.get().loadPath(imageView, transferObject.fromPath)
            }
        } else if (transferObject.type == 2) {
            ImageLoaderProvider.get().loadResource(imageView, R.mipmap.ic_default_music)
        } else if (transferObject.type == 1 || transferObject.type == 0) {
            // Type 0 passes the image placeholder drawable and type 1 the video placeholder to the
            // loader.
            val placeHolderId = if (transferObject.type == 0) {
                R.mipmap.ic_default_image
            } else {
                R.mipmap.ic_default_video
            }
            if (transferObject.toSid == AppHelper.getIspProvider()) {
                ImageLoaderProvider.get().loadPath(imageView, transferObject.toPath!!, ResourceUtils.getDrawable(placeHolderId))
            } else {
                ImageLoaderProvider.get().loadPath(imageView, transferObject.fromPath, ResourceUtils.getDrawable(placeHolderId))
            }
        } else if (transferObject.type == 4) {
            // Type 4 always shows the generic file resource, whatever its paths.
            ImageLoaderProvider.get().loadResource(imageView, R.mipmap.ic_default_file)
        }
    }
}
