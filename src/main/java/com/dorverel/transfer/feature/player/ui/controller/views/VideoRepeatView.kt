/*
 * A FrameLayout overlay that lets the user pick a clip range on a VideoClipperView, either for A-B
 * repeat looping (type 0) or for recording a video or GIF (any other type). Assigning type
 * switches the visible panel, loads default and maximum clip lengths, wires listeners and seeds
 * the clip zone from positionCallback, so presenter (via setSessionTag), positionCallback and
 * videoDuration must be set before it. Clipper callbacks update clipStartMs/clipEndMs and the time
 * labels, and in mode 0 they seek the player and restart RepeatController through applyClipRange.
 * The pendingSetup flag makes the first callback after setup or a configuration change only update
 * labels. exit hands control back to the VideoControllerView and can keep the A-B loop on the
 * presenter.
 */
package com.dorverel.transfer.feature.player.ui.controller.views

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.config.RemoteConfig as Check
import app.config.Preconditions
import app.player.media.util.MediaUtilsKt.getHostActivity as findActivity
import app.player.media.util.MediaUtilsKt.formatDuration
import app.player.media.util.MediaUtilsKt.getScreenHeight
import e.a.a.a.a.c.util.DisplayUtils
import e.a.a.a.a.c.util.DrawableFactory.createRippleDrawable
import unnamed.RecordConfirmClickListener
import unnamed.RepeatViewClickListener
import app.audio.convert.ConvertGifOperator
import app.audio.convert.CutVideoOperator
import player.presenter.PlayerPresenter
import app.player.controller.ConfigChangeRunnable
import app.player.controller.OverlayFadeListener
import app.player.controller.RecorderTypeChangeListener
import app.player.controller.VideoControllerView
import app.base.lib.module.player.core.ui.repeat.RepeatController
import app.analytics.AnalyticsEvent
import app.main.modules.base.support.util.LazyUtils
import app.util.AppHelper
import c0.a.b.a.b
import com.player.ui.R

/**
 * 本类用来维护录屏和AB复读的界面。
 */
class VideoRepeatView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Assigned by setSessionTag; reading it earlier throws UninitializedPropertyAccessException,
     * and most methods here read it.
     */
    lateinit var presenter: PlayerPresenter
    // 视频总时长（ms）
    @JvmField
    var videoDuration = 0L
    /** Where the controller is playing: the range starts there. */
    @JvmField
    var positionCallback: PositionCallback? = null
    //开始录屏的回调
    var recordStartCallback: ((Int, Long, Long) -> Unit)? = null
    /**
     * 0 selects the A-B repeat panel and any other value the recorder panel; every assignment
     * reruns the whole panel setup, including an analytics report and new click listeners.
     */
    var type = 0
        set(value) {
            field = value
            if (field == 0) {
                /*循环播放的初始进入条件*/
                findViewById<LinearLayout>(R.id.llAB).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.clRecorder).visibility = View.GONE
                findViewById<VideoClipperView>(R.id.videoClipView).setAB(true)
                val event = AppHelper.getServiceConfig("play_action") as AnalyticsEvent
                event.put("type", "video")
                event.put("from", "video_play")
                event.put("act", "enter_AB_repeat")
                event.report()
                Preconditions.checkNotNull(Check.instance, "please call init method first")
                // The config value is in seconds and is scaled to ms: the fallback 60 becomes
                // 60000 ms. The maximum for A-B repeat is fixed at 180000 ms, three minutes.
                defaultClipDuration = Check.getFunctionConfig("player_ui", "abrepeat").getLong("defalut_duration", 60) * 1000
                maxClipDuration = 3 * 1000 * 60L
                setOnClickListener(RepeatViewClickListener(0, this))
                findViewById<ImageView>(R.id.ivAbRepeatClose).setOnClickListener(RepeatViewClickListener(1, this))
                findViewById<ImageView>(R.id.ivAbRepeatStart).setOnClickListener(RepeatViewClickListener(2, this))
                // initClipState runs before setClipZone, so RepeatController is started from the
                // clipper's previous range or, when its end is 0, from the current position.
                initClipState()
                // positionCallback must be non-null, or this throws.
                val start = positionCallback!!.getCurrentPosition()
                // The end is start plus the default length, clamped to the video: start 30000,
                // default 60000, videoDuration 70000 gives 90000, which is not below 70000, so the
                // end is 70000.
                findViewById<VideoClipperView>(R.id.videoClipView).setClipZone(start, (start + defaultClipDuration).takeIf { it < videoDuration } ?: videoDuration)
            } else {
                /*录屏初始条件*/
                findViewById<LinearLayout>(R.id.llAB).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.clRecorder).visibility = View.VISIBLE
                findViewById<VideoClipperView>(R.id.videoClipView).setAB(false)
                val event = AppHelper.getServiceConfig("play_action") as AnalyticsEvent
                event.put("type", "video")
                event.put("from", "video_play")
                event.put("act", "enter_recorder_$recorderTypeStr")
                event.report()
                // Recorder lengths come only from the checked radio button; if neither button is
                // checked, the earlier default and maximum stay in place.
                configureDurationForMode()
                // Drops the tap-on-background listener that A-B mode installs, so taps on the
                // overlay do nothing in recorder mode.
                setOnClickListener(null)
                findViewById<TextView>(R.id.tvCancel).setOnClickListener(RecordConfirmClickListener(0, this))
                findViewById<TextView>(R.id.tvConfirm).setOnClickListener(RecordConfirmClickListener(1, this))
                //修改RadioGroup、RadioButton样式
                findViewById<RadioGroup>(R.id.rg).background = GradientDrawable().apply {
                    cornerRadius = DisplayUtils.dpToPx(4).toFloat()
                    val borderColor = b.c(context, R.color.player_ui_colorPrimary)
                    setStroke(DisplayUtils.dpToPx(1), borderColor, DisplayUtils.dpToPx(0f).toFloat(), DisplayUtils.dpToPx(0f).toFloat())
                }
                findViewById<RadioButton>(R.id.rbVideo).background = createSelectorBackground()
                findViewById<RadioButton>(R.id.rbGif).background = createSelectorBackground()
                findViewById<RadioGroup>(R.id.rg).setOnCheckedChangeListener(RecorderTypeChangeListener(this))
                initClipState()
                val start = positionCallback!!.getCurrentPosition()
                findViewById<VideoClipperView>(R.id.videoClipView).setClipZone(start, (start + defaultClipDuration).takeIf { it < videoDuration } ?: videoDuration)
            }
            // 适配刘海屏
            applyCutoutPadding()
        }
    /**
     * Upper bound in ms for the duration shown by showSelectedDuration; replaced whenever the mode
     * or recorder type is set up.
     */
    var maxClipDuration = 3 * 1000 * 60L
    private var defaultClipDuration = 60 * 1000L
    private val hideDelayMs = 5000L
    private var clipDuration = 3 * 1000 * 60L
    @JvmField
    var clipStartMs = -1L
    @JvmField
    var clipEndMs = -1L
    /**
     * While true, the next clip-range callback only moves the labels; that callback clears it, and
     * exit and onConfigurationChanged set it again.
     */
    private var pendingSetup = true
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view; it only
     * posts and cancels hideRunnable.
     */
    private var handler: Handler? = Handler()
    /**
     * When set, the next mode-0 range callback skips its analytics report and clears the flag.
     */
    var skipNextReport = false
    @JvmField
    var maskView: View? = null
    fun setSessionTag(tag: String) {
        presenter = PlayerPresenter.getPresenter(tag)
    }

    /**
     * Clamps sec into 1..maxClipDuration/1000 before formatting: 75 with a 180000 ms maximum shows
     * "1 min 15 s", 0 shows "1 s", and 400 shows "3 min 0 s".
     */
    fun showSelectedDuration(sec: Long) {
        val secDuration = if (sec <= 0) 1 else
            if (sec > maxClipDuration / 1000) maxClipDuration / 1000 else sec
        val timeShow = findViewById<TextView>(R.id.tvSelectDuration)
        val min = secDuration / 60
        val s = secDuration % 60
        timeShow.text = if (min == 0L) "$s s" else {
            "$min min $s s"
        }
    }

    /**
     * Shows the view, builds the clip zone, starts the loop and the overlay, then labels the
     * default length cut to what remains of the video: start 50000, default 60000, videoDuration
     * 80000 shows "30 s".
     */
    fun initClipState() {
        val videoInfo = presenter.videoInfo
        clipDuration = if (maxClipDuration < videoInfo.duration) {
            maxClipDuration
        } else {
            videoInfo.duration
        }
        visibility = View.VISIBLE
        initClipZone()
        applyClipRange()
        showOverlay()
        // Here a missing positionCallback falls back to position 0 instead of throwing.
        val start = positionCallback?.getCurrentPosition() ?: 0L
        val clipDuration = if (defaultClipDuration + start > videoDuration) {
            videoDuration - start
        } else {
            defaultClipDuration
        }
        showSelectedDuration(clipDuration / 1000)
    }


    init {
        // With attachToRoot true, inflate returns this view itself, so maskView fades the whole
        // overlay rather than one child.
        maskView = LayoutInflater.from(context).inflate(R.layout.player_ui_repeat_layout, this, true)
        val clipper2 = findViewById<VideoClipperView>(R.id.videoClipView)
        clipper2.isClickable = true
        clipper2.isFocusableInTouchMode = true
        // Receives every range change from the clipper, both while dragging and on release, with
        // mode telling the two cases apart and dragClipZone marking a drag of the whole zone.
        clipper2.setVideoClipListener(
            { startMs, endMs, _, mode, dragClipZone ->
                clipStartMs = startMs
                clipEndMs = endMs
                val tvStart = findViewById<TextView>(R.id.tvStartTime)
                tvStart?.text = formatDuration(startMs)
                val tvEnd = findViewById<TextView>(R.id.tvEndTime)
                tvEnd?.text = formatDuration(endMs)
                // Each label is centered over its handle's x position before the overlap checks
                // below adjust it.
                var startPoint = findViewById<VideoClipperView>(R.id.videoClipView).getStartClipX() - tvStart.width / 2
                var endPoint = findViewById<VideoClipperView>(R.id.videoClipView).getEndClipX() - tvEnd.width / 2
                // Keeps the end label at least the start label's width plus qb_px_5 to the right
                // of the start label's left edge, so the two never overlap.
                if (endPoint < startPoint + tvStart.width + resources.getDimension(R.dimen.qb_px_5)) {
                    endPoint = (startPoint + tvStart.width + resources.getDimension(R.dimen.qb_px_5))
                }
                // If that pushes the end label past the right edge, it is pinned to the edge and
                // the start label is pushed left to keep the gap.
                if (endPoint + tvEnd.width > width) {
                    endPoint = width - tvEnd.width.toFloat()
                    if (startPoint + tvStart.width > endPoint) {
                        startPoint = endPoint - tvStart.width - resources.getDimension(R.dimen.qb_px_5)
                    }
                }
                tvStart.translationX = startPoint
                tvEnd.translationX = endPoint
                // User-driven callbacks show the mask at full opacity and cancel any pending
                // auto-hide before handling the new range.
                if (!pendingSetup) {
                    maskView?.alpha = 1f
                    handler?.removeCallbacks(hideRunnable)
                    // Rounds to whole seconds with half-to-even: 3600 ms becomes 4 and 2500 ms
                    // becomes 2.
                    val duration = Math.rint(((endMs - startMs) / 1000f).toDouble()).toLong()
                    showSelectedDuration(duration)
                    // Mode 0 resumes playback at the new start and restarts the loop; any other
                    // mode pauses and stops RepeatController.
                    if (mode == 0) {
                        presenter.resume()
                        seekPlayer(startMs)
                        setVideoCurProgress(startMs)
                        applyClipRange()
                        showOverlay()
                        val ev = AppHelper.getServiceConfig(reporterActionStr) as AnalyticsEvent
                        ev.put("duration", duration.toString())
                        if (skipNextReport) {
                            skipNextReport = false
                        } else {
                            if (type == 1) {
                                ev.put("type", recorderTypeStr)
                            }
                            // dragClipZone decides whether the report counts as a change of length
                            // or a move of the bar.
                            if (dragClipZone) {
                                ev.put("act", "drag_length")
                                ev.report()
                            } else {
                                ev.put("act", "drag_bar")
                                ev.report()
                            }
                        }
                    } else {
                        presenter.pause()
                        RepeatController.stop()
                    }
                }
                pendingSetup = false
            })
        // Handles drags of the playback index; in mode 0 the reported duration is the start
        // position in whole seconds, not a clip length.
        clipper2.setVideoPlayIndexListener { startMs, _, _, _, mode ->
            maskView?.alpha = 1f
            handler?.removeCallbacks(hideRunnable)
            if (mode == 0) {
                presenter.resume()
                seekPlayer(startMs)
                applyClipRange()
                showOverlay()
                val ev = AppHelper.getServiceConfig(reporterActionStr) as AnalyticsEvent
                ev.put("act", "drag_pos")
                ev.put("duration", (startMs / 1000).toString())
                if (type == 1) {
                    ev.put("type", recorderTypeStr)
                }
                ev.report()
            } else {
                presenter.pause()
                RepeatController.stop()
            }
        }
    }

    /**
     * find out which recorder type is being used
     *
     * @return "video" or "gif"
     */
    val recorderTypeStr: String
        get() = if (findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId == R.id.rbVideo) "video" else "gif"

    /**
     * Analytics event name chosen by panel mode, shared by both clipper listeners.
     */
    private val reporterActionStr: String
        get() = if (type == 0) "AB_repeat" else "recorder_action"

    /**
     * 更新当前播放进度
     */
    private fun setVideoCurProgress(currentPercentage: Long) {
        findViewById<VideoClipperView>(R.id.videoClipView).setVideoCurProgress(currentPercentage)
    }


    //根据录制类型修改 defaultClipDuration、maxClipDuration（ms）
    fun configureDurationForMode() {
        // Video capture takes its default from config, falling back to 60 s, with a 600000 ms
        // maximum; GIF falls back to 3 s with a 5000 ms maximum. Setting the operator path creates
        // the lazy operator on first access.
        val videoInfo = presenter.videoInfo
        when (findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId) {
            R.id.rbVideo -> {
                Preconditions.checkNotNull(Check.instance, "please call init method first")
                defaultClipDuration = Check.getFunctionConfig("player_ui", "abrepeat").getLong("default_capture_video_duration", 60) * 1000
                maxClipDuration = 10 * 1000 * 60L
                mCutVideoOperator.path = videoInfo.path.orEmpty()
            }
            R.id.rbGif -> {
                Preconditions.checkNotNull(Check.instance, "please call init method first")
                defaultClipDuration = Check.getFunctionConfig("player_ui", "abrepeat").getLong("default_gif_duration", 3) * 1000
                maxClipDuration = 1000 * 5L
                mConvertGifOperator.path = videoInfo.path.orEmpty()
            }
        }
    }

    /**
     * 显示复读界面，AB复读时延迟自动隐藏
     */
    fun showOverlay() {
        // Only A-B mode auto-hides; removing before posting restarts the 5 s timer on each call
        // instead of queueing several hides.
        if (type == 0) {
            handler?.removeCallbacks(hideRunnable)
            handler?.postDelayed(hideRunnable, hideDelayMs)
        }
        maskView?.animate()?.alpha(1f)?.setDuration(300)?.start()

    }

    /**
     * Fades the overlay to transparent over 300 ms and passes the end of the fade to
     * OverlayFadeListener.
     */
    fun hideOverlay() {
        maskView?.animate()
            ?.alpha(0f)
            ?.setDuration(300)
            ?.setListener(OverlayFadeListener(this))
            ?.start()
    }

    private fun seekPlayer(startMs: Long) {
        val presenter = presenter
        // The position passes through Int, so it has to fit in Int range to seek correctly.
        val position = startMs.toInt()
        presenter.playerWrapper?.seekTo(position.toLong(), 2)
    }

    /**
     * Uses the clipper's range once it has a nonzero end; before that it derives one from the
     * current position and the default length, which needs a non-null positionCallback.
     */
    fun applyClipRange() {
        val startDuration: Long
        val endDuration: Long
        if (findViewById<VideoClipperView>(R.id.videoClipView).getEndDuration() == 0L) {
            startDuration = positionCallback!!.getCurrentPosition()
            endDuration = (startDuration + defaultClipDuration).takeIf { it < videoDuration } ?: videoDuration
        } else {
            startDuration = findViewById<VideoClipperView>(R.id.videoClipView).getStartDuration()
            endDuration = findViewById<VideoClipperView>(R.id.videoClipView).getEndDuration()
        }
        //ab复读开始、结束时间与视频结尾分别至少相距1秒、0.5秒
        val val1: Long
        val val2: Long
        // Keeps the start at least 1 s and the end at least 0.5 s before the video end: with
        // videoDuration 60000, start 59500 becomes 59000 and end 59800 becomes 59500.
        if (videoDuration - startDuration < 1000) {
            val1 = videoDuration - 1000
        } else {
            val1 = startDuration
        }
        if (videoDuration - endDuration < 500) {
            val2 = videoDuration - 500
        } else {
            val2 = endDuration
        }

        presenter.abRepeatStart = val1
        presenter.abRepeatEnd = val2

        // The loop reads the position from the player wrapper, treating a missing wrapper as 0,
        // and reports each progress step back to the clipper.
        RepeatController.start(val1, val2, object : RepeatController.RepeatListener {
            override fun onProgress(startProgress: Long) {
                setVideoCurProgress(startProgress)
            }

            override fun getCurrentPosition(): Long {
                return presenter.playerWrapper?.getCurrentPosition() ?: 0L
            }

            override fun seekTo(startProgress: Long) {
                presenter.seekTo(startProgress.toInt(), 2)
            }
        })
    }

    /**
     * Midpoint between the recorder panel's bottom and the clipper's top, less 25dp, measured from
     * the screen's vertical center: bottom 400 and top 1200 give 800 - 25dp - screenHeight/2.
     */
    fun getTextureViewVerticalOffset(): Int {
        var rect1 = Rect()
        findViewById<ConstraintLayout>(R.id.clRecorder).getGlobalVisibleRect(rect1)
        var rect2 = Rect()
        findViewById<VideoClipperView>(R.id.videoClipView).getGlobalVisibleRect(rect2)

        return ((rect1.bottom + rect2.top) / 2) - DisplayUtils.dpToPx(25) - (getScreenHeight(context) / 2)
    }

    /**
     * Only a visible overlay is rebuilt; pendingSetup stops the range callback that follows
     * re-layout from seeking or reporting, and the runnable is posted to run after the current
     * message.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (visibility == View.VISIBLE) {
            pendingSetup = true
            post(ConfigChangeRunnable(this))
        }
    }

    /**
     * 按刘海屏安全区域设置内边距
     */
    fun applyCutoutPadding() {
        // Display cutout insets exist from API 28; rootWindowInsets is null while the decor view
        // is detached, and in that case the padding is left unchanged.
        if (Build.VERSION.SDK_INT >= 28) {
            findActivity(context)?.let {
                val rootWindowInsets = it.window.decorView.rootWindowInsets
                rootWindowInsets?.displayCutout?.let { cutout ->
                    findViewById<LinearLayout>(R.id.llAB).setPadding(cutout.safeInsetLeft, cutout.safeInsetTop, cutout.safeInsetRight, cutout.safeInsetBottom)
                    findViewById<ConstraintLayout>(R.id.clRecorder).setPadding(cutout.safeInsetLeft, cutout.safeInsetTop, cutout.safeInsetRight, cutout.safeInsetBottom)
                }
            }
        }
    }

    //region 录屏动效
    fun createSelectorBackground(): Drawable =
        StateListDrawable().apply {
            // Checked buttons get a ripple drawable in the primary color; the negated state
            // matches unchecked buttons, which get a transparent color.
            addState(
                intArrayOf(DisplayUtils.STATE_CHECKED),
                createRippleDrawable(DisplayUtils.dpToPx(2), b.c(context, R.color.player_ui_colorPrimary))
            )
            addState(intArrayOf(-DisplayUtils.STATE_CHECKED), ColorDrawable(0))
        }

    /**
     * 剪切当前选择的部分
     */
    private val mCutVideoOperator: CutVideoOperator by LazyUtils.create { CutVideoOperator(presenter.videoInfo.path) }
    /**
     * Both operators are built on first access from presenter.videoInfo.path, so presenter must be
     * set by then.
     */
    private val mConvertGifOperator: ConvertGifOperator by LazyUtils.create { ConvertGifOperator(presenter.videoInfo.path) }

    /**
     * The same Runnable instance is posted and removed, which is what lets removeCallbacks cancel
     * the pending hide.
     */
    private val hideRunnable = Runnable { hideOverlay() }

    /**
     * Sent as the source in the A-B "enter" report of exit mode 2; every exit resets it to
     * "normal".
     */
    @JvmField
    var from = "normal"

    //endregion
    /**
     * mode:退出循环/录屏界面
     * 0：退出并关闭循环
     * 1：仅退出界面
     * 2：退出并保持AB循环
     */
    fun exit(mode: Int = 0) {
        // Hides the panel first and cancels the auto-hide; a failure while releasing the frame
        // retriever is only printed, so exit continues.
        this.visibility = View.GONE
        handler?.removeCallbacks(hideRunnable)
        try {
            presenter.playerWrapper?.frameRetriever?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        (presenter.playerView as VideoControllerView?)?.let { owner ->
            // type is the panel's mode (1 recorder), not the exit mode parameter.
            if (type == 1) {
                owner.setSubtitleLayoutVisible(true)
                // Exit mode 1 from the recorder leaves recording state, video mode, translation
                // and the controller untouched.
                if (mode != 1) {
                    owner.isRecording = false
                    owner.applyVideoModeToPlayer()
                    owner.mediaPlayer.setTranslation(0f, 0f)
                    owner.showController()
                }
            } else {
                owner.showController()
            }
            owner.contentLayout.visibility = View.VISIBLE
            owner.repeatActive = false
        }
        // Exit mode 1 leaves RepeatController and the presenter's A-B flags as they were.
        when (mode) {
            0 -> {
                RepeatController.stop()
                presenter.abRepeatEnabled = false
            }
            2 -> {
                val presenter = presenter
                // Applies the same 1 s and 0.5 s margins from the video end as applyClipRange
                // before handing the loop to the presenter.
                var start = findViewById<VideoClipperView>(R.id.videoClipView).getStartDuration()
                //ab复读开始、结束时间与视频结尾分别至少相距1秒、0.5秒
                start = if (videoDuration - start < 1000) videoDuration - 1000 else start
                var end = findViewById<VideoClipperView>(R.id.videoClipView).getEndDuration()
                end = if (videoDuration - end < 500) videoDuration - 500 else end
                presenter.abRepeatEnabled = true
                presenter.abRepeatStart = start
                presenter.abRepeatEnd = end
                (presenter.playerView as VideoControllerView?)?.let { controller ->
                    val ev = AppHelper.getServiceConfig("AB_repeat") as AnalyticsEvent
                    ev.put("act", "enter")
                    ev.put("from", from)
                    ev.report()
                    // The seek bar takes Int positions, so the range is narrowed here.
                    controller.seekBar.enterABRepeatMode(start.toInt(), end.toInt())
                    controller.onAbRepeatStart()
                    controller.leftTipLayout.findViewById<View>(R.id.ivCloseLeftTip).setOnClickListener { view -> controller.onNormalClick(view) }
                    controller.leftTipText.setText(R.string.video_tip_ab_repeating)
                    controller.leftActionText.setText(R.string.video_reselect)
                    controller.leftActionText.setOnClickListener { view -> controller.onAbRepeatReselect(view) }
                    controller.leftTipLayout.visibility = View.VISIBLE
                    controller.hasLeftTip = true
                }
            }
        }
        // The recorder label computed here gives the same "video" or "gif" as recorderTypeStr.
        val event = AppHelper.getServiceConfig("play_action") as AnalyticsEvent
        event.put("type", "video")
        event.put("from", "video_play")
        if (type == 0) {
            event.put("act", "exit_AB_repeat")
            event.report()
        } else {
            event.put("act", "exit_recorder_${if (findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId != R.id.rbVideo) "gif" else "video"}")
            event.report()
        }
        from = "normal"
        // Re-arms the label-only first callback for the next time the panel opens.
        pendingSetup = true
    }

    /**
     * 初始化ab复读功能，设置复读大小
     */
    fun initClipZone() {
        // Asks the clipper to build its clip zone, passing a callback that overrides nothing.
        val videoInfo = presenter.videoInfo
        val path = videoInfo.path

        //设置默认复读大小
        findViewById<VideoClipperView>(R.id.videoClipView).buildClipZone(object : VideoClipperView.ClipZoneCallback {
        })
    }

    /**
     * Supplies the current playback position in ms; the type setter and applyClipRange dereference
     * it with !!.
     */
    interface PositionCallback {
        fun getCurrentPosition(): Long
    }
}
