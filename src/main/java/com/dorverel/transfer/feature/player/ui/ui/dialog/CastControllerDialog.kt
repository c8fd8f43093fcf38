/*
 * Shows a full-window controller for the video being cast: device name, video name, seek bar and
 * playback buttons. It forwards taps to the shared cast device controller or the cast player
 * presenter. initEvent registers three listeners on the device controller and onDestroyView
 * removes them. They push status into the seek bar and time labels, swap the play/pause icon,
 * restart playback after a device switch and close the dialog when cast playback ends. The
 * presenter holds this dialog from initView until onDismiss and calls onSwitchVideo to refresh the
 * name. mIsDraggingSeekBar and seekPosition link the drag listener to the status listener.
 */
package com.dorverel.transfer.feature.player.ui.ui.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.SeekBar
import com.player.ui.R
import com.dorverel.transfer.feature.player.base.dialog.BaseDialogFragment
import com.dorverel.transfer.feature.player.ui.ui.dialog.ActionClickListener.Companion.ACTION_BACK
import com.dorverel.transfer.feature.player.ui.ui.dialog.ActionClickListener.Companion.ACTION_CLOSE
import com.dorverel.transfer.feature.player.ui.ui.dialog.ActionClickListener.Companion.ACTION_DEVICE
import com.dorverel.transfer.feature.player.ui.ui.dialog.ActionClickListener.Companion.ACTION_NEXT
import com.dorverel.transfer.feature.player.ui.ui.dialog.ActionClickListener.Companion.ACTION_PLAYLIST
import com.dorverel.transfer.feature.player.ui.ui.dialog.ActionClickListener.Companion.ACTION_PREVIOUS
import com.dorverel.transfer.feature.player.ui.ui.dialog.ActionClickListener.Companion.ACTION_SUBTITLE
import com.dorverel.transfer.feature.player.ui.ui.widget.CastControllerView
import com.dorverel.transfer.feature.tvcast.CastDeviceController
import kotlinx.android.synthetic.main.dialog_cast_controller.*
import org.greenrobot.eventbus.EventBus
import app.player.core.EventData
import e.a.a.a.a.c.util.DrawableFactory
import app.player.local.VideoInfo2
import player.presenter.CastDialogCallback
import player.presenter.CastPlayerPresenter
import app.analytics.AnalyticsEvent
import shared.app.core.feature.tvcast.listener.OnCastPlayDestroyListener
import shared.app.core.feature.tvcast.listener.OnCastPlayerStatusListener
import shared.app.core.feature.tvcast.listener.OnCastSwitchDeviceListener
import shared.app.core.feature.tvcast.model.CastStatusModel
import shared.app.core.feature.tvcast.util.TimeFormatter
import app.player.media.util.MediaUtilsKt.dpToPxGlobal
import app.util.AppHelper

class CastControllerDialog : BaseDialogFragment(), CastDialogCallback {

    val mPresenter = CastPlayerPresenter.instance
    val castDeviceController = CastDeviceController.get()
    /**
     * True between touch start and touch end on the seek bar; status updates leave the progress
     * alone while it is set.
     */
    private var mIsDraggingSeekBar = false
    /**
     * Position of the last requested seek, or -1 when none is pending; only a status update
     * reporting exactly this position clears it.
     */
    private var seekPosition = -1L

    /**
     * Last duration reported by a status update; it stays 0 until the first one, and seeking is
     * blocked until then.
     */
    private var castDuration: Long = 0L
    /**
     * Read once from the arguments set by newInstance. requireArguments throws if the fragment has
     * none, and a missing key gives an empty string. Every analytics event and controller call
     * from this dialog passes it.
     */
    val from : String by lazy {
        requireArguments().getString(FROM) ?: ""
    }
    private val onCastSwitchDeviceListener = object : OnCastSwitchDeviceListener{
        override fun onSwitchDevice() {
            updateTitle()
            val presenter = mPresenter
            val videoInfo = presenter.videoInfo
            // Stores the current position on the video info, then casts the same video from
            // there on the new device.
            videoInfo.position = castDeviceController.currentPosition
            presenter.startPlayer()
        }
    }

    /**
     * Uses dismissAllowingStateLoss because the end of cast playback can arrive after the
     * fragment's state is saved, where a plain dismiss would throw.
     */
    private val castPlayerDestroyListener = object : OnCastPlayDestroyListener{
        override fun onPlayDestroy() {
            dismissAllowingStateLoss()
        }

    }

    private val onCastPlayerStatusListener = object : OnCastPlayerStatusListener{
        override fun onSuccess(castStatusModel: CastStatusModel) {
            val position = castStatusModel.position
            val totalDuration = castStatusModel.duration
            castDuration = totalDuration
            // Example: after a seek to 60000, updates reporting 30000 leave the progress at 60000.
            // The first update reporting 60000 clears seekPosition, and the same call then moves
            // the progress there.
            if (seekPosition >= 0 && seekPosition == position) {
                seekPosition = -1L
            }
            AppHelper.logDebug(TAG, "CastStatusModel:$castStatusModel")
            // The synthetic view lookup gives null when the fragment has no view, so the seek bar
            // and time labels are only touched while it is shown.
            if (seekbar != null) {
                // The duration becomes the seek bar's max as an Int, so progress, seek positions
                // and reported positions share one unit.
                if (seekbar.max.toLong() != totalDuration) {
                    seekbar.max = totalDuration.toInt()
                }
                // Keep the progress while the user drags or a seek is still pending
                if (!mIsDraggingSeekBar && seekPosition == -1L) {
                    seekbar.progress = position.toInt()
                }
                has_played.text = TimeFormatter.format(position)
                duration.text = TimeFormatter.format(totalDuration)
            }
        }

        override fun onChangePlaybackState(state: Int) {
            // State 1 shows the pause icon and, when the cast model has a title, puts it in the
            // video name. State 2 shows the play icon. Any other state leaves the icon as it is.
            when (state) {
                1 -> {
                    castControllerView.setDrawableCenter(R.drawable.video_ic_cast_pause)
                    val title = castDeviceController.currentCastModel.title
                    if (!TextUtils.isEmpty(title)) {
                        tvVideoName?.text = title
                    }
                }
                2 -> {
                    castControllerView.setDrawableCenter(R.drawable.video_ic_cast_play)
                }
            }
        }

    }

    /**
     * Shared by volume up and down, so a NOT_SUPPORT error from either shows a toast.
     */
    private val controlCastPlayerListener = CastResultListener()

    override fun getLayoutId(): Int {
        return R.layout.dialog_cast_controller
    }

    override fun initEvent() {
        castDeviceController.addOnCastPlayerStatusListener(onCastPlayerStatusListener)
        castDeviceController.addOnCastPlayDestroyListener(castPlayerDestroyListener)
        castDeviceController.addOnCastSwitchDeviceListenerList(onCastSwitchDeviceListener)
        ivBack.setOnClickListener(ActionClickListener(ACTION_BACK, this))
        ivClose.setOnClickListener(ActionClickListener(ACTION_CLOSE, this))
        castControllerView.setClickListener(object : CastControllerView.ControlClickListener {
            override fun onVolumeDownClick() {
                castDeviceController.volumeDown(controlCastPlayerListener, from)
            }

            override fun onFastForwardClick() {
                castDeviceController.fastForward(from = from)
            }

            override fun onVolumeUpClick() {
                castDeviceController.volumeUp(controlCastPlayerListener, from)
            }

            override fun onRewindClick() {
                castDeviceController.rewind(from = from)
            }

            override fun onPlayPauseClick() {
                castDeviceController.togglePlayback(from)
            }

        })
        tvDevice.setOnClickListener(ActionClickListener(ACTION_DEVICE, this))
        tvPlaylist.setOnClickListener(ActionClickListener(ACTION_PLAYLIST, this))
        // The subtitle button is dimmed and disabled, so its listener is attached but taps do not
        // fire it.
        tvSubtitle.alpha = 0.3f
        tvSubtitle.isEnabled = false
        tvSubtitle.setOnClickListener(ActionClickListener(ACTION_SUBTITLE, this))
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mIsDraggingSeekBar = true
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            // Seeks only after a status update has given a positive duration. seekPosition is set
            // before the call so later status updates cannot snap the thumb back to the old
            // position.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mIsDraggingSeekBar = false
                if (castDuration > 0) {
                    val position = seekBar.progress
                    seekPosition = position.toLong()
                    castDeviceController.seek(position.toLong(), from = from)
                }
            }
        })

        next_btn.setOnClickListener(ActionClickListener(ACTION_NEXT, this))
        previous_btn.setOnClickListener(ActionClickListener(ACTION_PREVIOUS, this))

    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        // Registers with the presenter so it can call onSwitchVideo; onDismiss clears the
        // reference.
        mPresenter.castDialog = this
        (AppHelper.getServiceConfig("cast_action") as AnalyticsEvent).apply {
            this.addParams("from", from)
            this.addParams("imp", "cast_control_page")
            this.apply()
        }
        val backgroundColor = resources.getColor(R.color.secondPageBackgroundColor)
        // Only the top corners are rounded
        val radius = dpToPxGlobal(8).toFloat()
        // GradientDrawable reads eight values as x/y radius pairs for top-left, top-right,
        // bottom-right and bottom-left, so the first four round the top corners.
        val cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        val rootBackground = GradientDrawable()
        rootBackground.setColor(backgroundColor)
        rootBackground.shape = GradientDrawable.RECTANGLE
        rootBackground.cornerRadii = cornerRadii
        root.background = rootBackground
        seekbar.progressDrawable = DrawableFactory.createProgressDrawable(0x66ffffff,0,0x99ffffff.toInt(),0,c0.a.b.a.b.c(context, R.color.player_ui_colorAccent),0)
        llTop.background = DrawableFactory.createSolidDrawable(0x1affffff,dpToPxGlobal(6))

        updateTitle()
        updateVideoName()
        // Sets the icon from the controller's current state so it is right before any state change
        // arrives. As in onChangePlaybackState, state 1 gets the pause icon.
        if (castDeviceController.currentPlaybackState == 1) {
            castControllerView.setDrawableCenter(R.drawable.video_ic_cast_pause)
        } else {
            castControllerView.setDrawableCenter(R.drawable.video_ic_cast_play)
        }
    }

    /**
     * Returns the text after the last slash: "/movies/a.mp4" gives "a.mp4". A path without a slash
     * comes back whole, and null or empty is returned unchanged.
     */
    private fun getNameFromPath(path: String?): String? {
        var nameWithSuffix = path
        if (!TextUtils.isEmpty(nameWithSuffix)) {
            if (nameWithSuffix?.contains("/") == true) {
                nameWithSuffix = nameWithSuffix.substring(nameWithSuffix.lastIndexOf("/") + 1)
            }
        }
        return nameWithSuffix
    }
    /**
     * Shows the connected device's name, or empty text when none is connected; does nothing when
     * tvTitle is null.
     */
    private fun updateTitle(){
        tvTitle?.let {
            val selectedRoute = castDeviceController.connectedDevice
            var routeName = selectedRoute?.name ?: ""
            it.text = routeName
        }
    }

    /**
     * Clears the name when the video info says to hide it; with no video info the label is left
     * untouched.
     */
    private fun updateVideoName() {
        mPresenter.videoInfo?.let {
            if (it.shouldHideName()) {
                tvVideoName?.text = ""
            } else {
                tvVideoName?.text = getNameFromPath(it.path)
            }
        }
    }
    override fun getNeedAddToDialogManager(): Boolean {
        return false
    }

    /**
     * The window fills the screen with a transparent background and no corner radius, so root's
     * own rounded background is what shows.
     */
    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getWindowAnimStyleId(): Int {
        return R.style.BaseBottomDialog_AnimationStyle
    }

    override fun getBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getBackgroundRoundRadius(): Int {
        return 0
    }
    /**
     * Unregisters all three controller listeners so they stop reaching this dialog's views, then
     * posts a player_ui_destroy event on the default EventBus.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        castDeviceController.removeOnCastPlayerStatusListener(onCastPlayerStatusListener)
        castDeviceController.removeOnCastSwitchDeviceListenerList(onCastSwitchDeviceListener)
        castDeviceController.removeOnCastPlayDestroyListener(castPlayerDestroyListener)
        EventBus.getDefault().post(EventData("player_ui_destroy"))
    }

    /**
     * Drops the presenter's reference so it stops calling back into a dismissed dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mPresenter.castDialog = null
    }

    /**
     * The passed video info is not read; the name comes from the presenter's current video info.
     */
    override fun onSwitchVideo(playerVideoInfo: VideoInfo2) {
        updateVideoName()
    }
    companion object {
        const val FROM = "FROM"
        const val TAG = "CastControllerDialog"

        /**
         * Stores from under FROM for the lazy from property. Create the dialog through this
         * method, because a dialog without arguments throws when from is read.
         */
        @JvmStatic
        fun newInstance(from: String): CastControllerDialog {
            val b = Bundle()
            b.putString(FROM, from)
            val fragment = CastControllerDialog()
            fragment.arguments = b
            return fragment
        }
    }
}
