/*
 * A control overlay for a floating video window that inflates its layout, forwards taps and
 * gestures to a ControllerCallback, and hands subtitle loading, display and translation to
 * SubtitleManager and a lazily created SubtitleTranslateHelper. Playback queries such as position,
 * duration, playback state and captions go to the MediaPlayerController set through
 * setControllerListener, and fall back to defaults while none is set. The isActive flag decides
 * whether controls are shown: setActive posts refreshActiveStatus, which animates them in or out,
 * and a runnable scheduled 3000 ms ahead hides them again. Subtitle text size is recomputed
 * whenever subtitles are attached or the view is resized, so the text scales with the window
 * width.
 */
package com.dorverel.transfer.feature.player.ui.floatwindow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.LayoutDirection
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.player.ui.R
import com.dorverel.transfer.feature.player.base.widget.TipImageView
import com.dorverel.transfer.feature.player.ui.floatwindow.interfaces.BaseFloatControllerView
import com.dorverel.transfer.feature.player.ui.model.SubtitleCustomization

import app.util.Analytics.EventTracker
import base.thread.TaskScheduler
import app.media.player.PlayerCallback as MediaControllerCallback
import app.media.player.MediaPlayerController
import app.media.kit.library.player.subtitle.SubtitleCue
import app.media.subtitle.SubtitleEntity
import app.media.subtitle.SubtitleEntityBase
import app.scope.AppScope.getScope as appScope
import media.engine.util.LazyUtils.getInt as getIntSetting
import media.engine.util.LazyUtils.preferences
import app.player.media.util.MediaUtilsKt.dpToPxInt
import app.player.media.util.MediaUtilsKt.getScreenWidth
import app.player.media.util.isRtlLayout
import app.player.local.VideoInfo2
import app.player.controller.ControllerListener as PlayerControls
import player.presenter.PlayerPresenter
import app.player.subtitle.SubtitleDisplay as SubtitleHost
import player.subtitle.SubtitleManager
import app.subtitle.translate.SubtitleTranslateHelper
import app.analytics.AnalyticsEvent

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Plays both the player-controls role and the subtitle-host role for one session; the tag picks
 * the PlayerPresenter instance and is passed to the translate helper.
 */
@SuppressLint("ViewConstructor")
class FloatPlayerControllerView(context: Context, tag: String) : BaseFloatControllerView(context),
    PlayerControls, SubtitleHost {

    companion object {
        /**
         * Length in milliseconds of every show and hide animation in refreshActiveStatus.
         */
        const val DURATION_ANIM = 300L
    }

    /**
     * Starts true, so refreshActiveStatus does not reveal the play/pause button until
     * setLoadingStatus(false) has been called.
     */
    private var mIsLoading = true
    /**
     * Source for position, duration, playback state and captions; destroy clears it, after which
     * those queries return 0, false or null.
     */
    private var mOnControllerListener: MediaPlayerController? = null
    private lateinit var mPlayerPresenter: PlayerPresenter
    /**
     * Whether the controls are currently shown; starts true.
     */
    private var isActive: Boolean = true

    var controllerCallback: ControllerCallback? = null

    /**
     * Built on first access, which happens after construction, so the listener field declared
     * below is already set by then. The helper holds the listener only weakly, and this view's
     * field keeps it alive. Note that destroy also reaches this property, so it creates the helper
     * if nothing used it before.
     */
    private val subtitleTranslateHelper: SubtitleTranslateHelper by lazy {
        SubtitleTranslateHelper(context, tag).apply {
            listenerRef = WeakReference(onSubtitleEntityListener)
        }
    }

    /**
     * Receives an entity from the translate helper, attaches it to the subtitle layout under this
     * session's tag and then rescales the text for the window.
     */
    private val onSubtitleEntityListener = SubtitleTranslateHelper.EntityCallback { se ->
        SubtitleManager.attachSubtitle(mPlayerPresenter.sessionTag, se, context, this@FloatPlayerControllerView, findViewById(R.id.subtitleLayout))
        updateSubtitleTextsize()
    }

    // Hides the controls after a period of inactivity
    private var runnable = Runnable { setActive(false) }

    /**
     * The presenter is fetched before inflation because later calls read its sessionTag and
     * videoInfo.
     */
    init {
        mPlayerPresenter = PlayerPresenter.getInstance(tag)
        LayoutInflater.from(context).inflate(R.layout.layout_float_controller, this)
        val root = findViewById<ConstraintLayout>(R.id.clRoot)
        // Transparent rectangle with a 0.5 dp black border; the stroke is skipped when the
        // converted width comes out as 0 px.
        root.background = GradientDrawable().apply {
            val strokeWidth = dpToPxInt(context, 0.5f)
            val strokeColor = Color.BLACK
            setColor(Color.TRANSPARENT)
            shape = GradientDrawable.RECTANGLE
            if (strokeWidth != 0) {
                setStroke(strokeWidth, strokeColor)
            }
        }
        // In right-to-left locales the layout is mirrored and the seek arrows are flipped around
        // their vertical axis so they still point the matching way.
        root.layoutDirection = if (context.isRtlLayout()) LayoutDirection.RTL else LayoutDirection.LTR
        val rotation = if (context.isRtlLayout()) 180f else 0f
        findViewById<ImageView>(R.id.ivBackward).rotationY = rotation
        findViewById<ImageView>(R.id.ivForward).rotationY = rotation
        // Cancelling and then re-posting the hide runnable keeps the controls up for a further
        // 3000 ms after each play/pause tap.
        findViewById<ImageView>(R.id.ivPlayOrPause).setOnClickListener {
            controllerCallback?.onPlayPause()
            removeActiveRunnable()
            postActiveRunnable()
        }
    }

    /**
     * Starts a translation only when an entity is given and nothing is cached yet. Only
     * SubtitleEntity instances are stored as the cache here, so another SubtitleEntityBase subtype
     * leaves the cache empty and passes this check again on a later call.
     */
    private fun checkTranslateSubtitleEntity(se: SubtitleEntityBase?) {
        val existsSubtitleEntityCached = subtitleTranslateHelper.cachedEntity != null
        if (se != null && !existsSubtitleEntityCached) {
            subtitleTranslateHelper.apply {
                if (se is SubtitleEntity) {
                    cachedEntity = se
                }
                translate(se)
            }
        }
    }

    /**
     * Uses layout bounds in parent coordinates, so the result ignores the translationY applied
     * when the controls slide out.
     */
    private fun getViewRect(view: View): Rect {
        return Rect(view.left, view.top, view.right, view.bottom)
    }

    /**
     * Reports a show-subtitle event, may start a translation, attaches the entity to the subtitle
     * layout and rescales the text.
     */
    override fun addTimedTextSource(subtitleEntity: SubtitleEntityBase?) {
        EventTracker.get("play_action").put("type", "video").put("from", "float_play").put("act", "show_sub").report()
        checkTranslateSubtitleEntity(subtitleEntity)
        SubtitleManager.attachSubtitle(mPlayerPresenter.sessionTag, subtitleEntity, context, this, findViewById(R.id.subtitleLayout))
        updateSubtitleTextsize()
    }

    override fun completeState() {

    }

    /**
     * Releases the shared subtitle state, dismisses the helper's loading dialog if it is showing
     * and disables the helper.
     */
    override fun destroy() {
        mOnControllerListener = null
        SubtitleManager.release()
        subtitleTranslateHelper.apply {
            if (loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
            }
            enabled = false
        }
    }

    /**
     * A translated entity takes priority over the controller's captions; the result is null when
     * neither exists.
     */
    override fun getCC(): SubtitleEntityBase? {
        val translatedEntity = subtitleTranslateHelper.translatedEntity
        if (translatedEntity != null) {
            return translatedEntity
        }
        return mOnControllerListener?.getCC()
    }

    override fun getCloseTouchRect(): Rect? = getViewRect(findViewById(R.id.ivClose))

    override fun getControllerId(): Int {
        return -1
    }

    override fun getCurrPosition(): Long {
        return mOnControllerListener?.currentPosition ?: 0L
    }

    override fun getDuration(): Long {
        // The controller's duration is widened to Long; 0 when no controller is set.
        return mOnControllerListener?.duration?.toLong() ?: 0L
    }

    override fun getFastBackwardRect(): Rect? = getViewRect(findViewById(R.id.ivBackward))

    override fun getFastForwardRect(): Rect? = getViewRect(findViewById(R.id.ivForward))

    override fun getFullScreenTouchRect(): Rect? = getViewRect(findViewById(R.id.ivFullScreen))

    override fun getMuteRect(): Rect? = getViewRect(findViewById(R.id.ivMute))

    override fun getView(): View? = null

    override fun getZoomTouchRect(): Rect? = getViewRect(findViewById(R.id.ivZoom))

    /**
     * Runs the subtitle lookup on the IO dispatcher; renderedFirstFrame also calls initSubtitle
     * directly, so it can run more than once.
     */
    override fun initController() {
        appScope().launch(Dispatchers.IO) { initSubtitle() }
    }

    override fun initState() {

    }

    override fun initView() {

    }

    /**
     * A null or empty path leaves the presenter untouched; otherwise the file is set as the
     * external subtitle with the video's stored offset.
     */
    internal fun initSubtitle() {
        var subPath: String? = SubtitleManager.findSubtitlePath(mPlayerPresenter.sessionTag)
        if (!subPath.isNullOrEmpty()) {
            mPlayerPresenter.setExternalSubtitle(subPath, mPlayerPresenter.videoInfo.subtitleOffset)
        }
    }

    override fun isActive(): Boolean {
        return isActive
    }

    override fun isInPlaybackState(): Boolean {
        return mOnControllerListener?.isInPlaybackState() ?: false
    }

    override fun onBitrate(bitrate: Long) {
    }

    override fun onBufferingUpdate(percent: Int) {
    }

    /**
     * Starts the hide timer as soon as the overlay is shown.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        postActiveRunnable()
    }

    /**
     * Cancels the pending hide so it cannot fire after the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeActiveRunnable()
    }

    override fun onDisplay(title: String?, duration: Long, resolution: String?) {
    }

    /**
     * While the window is being resized, controls and subtitles are hidden. Any other drag type
     * shows the subtitles again, but the controls stay hidden until toggled.
     */
    override fun onDragSize(dragType: DragType) {
        if (dragType == DragType.DRAGING) {
            if (isActive()) {
                setActive(false)
            }
            if (findViewById<LinearLayout>(R.id.subtitleLayout).visibility == VISIBLE) {
                findViewById<LinearLayout>(R.id.subtitleLayout).visibility = GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.subtitleLayout).visibility = VISIBLE
        }
    }

    override fun onMediaInfoBufferingEnd() {
    }

    override fun onMediaInfoBufferingStart() {
    }

    /**
     * The new width feeds the scale factor in updateSubtitleTextsize.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateSubtitleTextsize()
    }

    override fun onSubtitleCues(cues: List<SubtitleCue>?) {
        SubtitleManager.showSubtitle(mPlayerPresenter.sessionTag, cues, findViewById(R.id.subtitleLayout), true)
    }

    override fun pauseState() {
        SubtitleManager.resetTracks()
    }

    override fun performCloseClick() {
        controllerCallback?.onCloseClick()
    }

    override fun performDoubleTap() {
        controllerCallback?.onDoubleTap()
    }

    override fun performFastBackward() {
        controllerCallback?.onFastBackward()
    }

    override fun performFastForward() {
        controllerCallback?.onFastForward()
    }

    override fun performFullScreenClick() {
        controllerCallback?.onFullScreenClick()
    }

    /**
     * Zoom is the only perform action that restarts the hide timer.
     */
    override fun performZoomClick() {
        controllerCallback?.onZoomClick()
        removeActiveRunnable()
        postActiveRunnable()
    }

    override fun performVolumeClick() {
        controllerCallback?.onVolumeClick()
    }

    override fun playErrorState() {
    }

    /**
     * Resumes the active subtitle controller, if there is one, when playback starts.
     */
    override fun playingState() {
        val activeController = SubtitleManager.activeController
        activeController?.start()
    }

    /**
     * Adds a hide request 3000 ms ahead; callers that restart the timer cancel the previous
     * request first.
     */
    override fun postActiveRunnable() {
        TaskScheduler.post(2, runnable, 3000L)
    }

    override fun prepareState() {
    }

    override fun preparedStatus() {
    }

    override fun removeActiveRunnable() {
        TaskScheduler.cancel(runnable)
    }

    override fun renderedFirstFrame() {
        initSubtitle()
    }

    override fun replayState() {

    }

    override fun reset() {
    }

    /**
     * The flag changes at once, while the animation is posted so it runs on the view's UI thread
     * even when the hide runnable fires elsewhere.
     */
    override fun setActive(active: Boolean) {
        isActive = active
        post(Runnable { refreshActiveStatus() })
    }

    /**
     * A callback that does not implement ControllerCallback stores null, and button actions then
     * do nothing.
     */
    override fun setControllerCallback(callback: MediaControllerCallback?) {
        controllerCallback = callback as? ControllerCallback
    }

    override fun setControllerListener(controllerCallback: MediaPlayerController?) {
        mOnControllerListener = controllerCallback
    }

    override fun showVideoSwitchView(videoInfo: VideoInfo2?, position: Int) {
    }

    override fun toggleActive() {
        setActive(!isActive())
    }

    /**
     * In the show path, play/pause becomes visible only when not loading. Clearing its listener
     * stops an earlier hide animation's end handler from setting GONE after the controls reappear.
     */
    private fun refreshActiveStatus() {
        if (isActive()) {
            if (!mIsLoading) {
                findViewById<ImageView>(R.id.ivPlayOrPause).visibility = VISIBLE
            }
            findViewById<View>(R.id.bg).animate().alpha(1f).setDuration(DURATION_ANIM).start()
            findViewById<ImageView>(R.id.ivPlayOrPause).animate().alpha(1f).setDuration(DURATION_ANIM).setListener(null).start()
            findViewById<TipImageView>(R.id.ivMute).animate().translationY(0f).setDuration(DURATION_ANIM).start()
            findViewById<ImageView>(R.id.ivClose).animate().translationY(0f).setDuration(DURATION_ANIM).start()
            findViewById<ImageView>(R.id.ivFullScreen).animate().translationY(0f).setDuration(DURATION_ANIM).start()
            findViewById<ImageView>(R.id.ivZoom).animate().translationY(0f).setDuration(DURATION_ANIM).start()
            findViewById<ImageView>(R.id.ivBackward).animate().alpha(1f).setDuration(DURATION_ANIM).start()
            findViewById<ImageView>(R.id.ivForward).animate().alpha(1f).setDuration(DURATION_ANIM).start()
            return
        }
        // In the hide path, play/pause becomes GONE only after its fade ends. Mute and close slide
        // up by their own height, full screen and zoom slide down, and the seek arrows fade out.
        findViewById<ImageView>(R.id.ivPlayOrPause).animate().alpha(0f).setDuration(DURATION_ANIM).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                findViewById<ImageView>(R.id.ivPlayOrPause).visibility = GONE
            }

        }).start()
        findViewById<View>(R.id.bg).animate().alpha(0f).setDuration(DURATION_ANIM).start()
        findViewById<TipImageView>(R.id.ivMute).animate().translationY(-findViewById<TipImageView>(R.id.ivMute).height.toFloat()).setDuration(DURATION_ANIM).start()
        findViewById<ImageView>(R.id.ivClose).animate().translationY(-findViewById<ImageView>(R.id.ivClose).height.toFloat()).setDuration(DURATION_ANIM).start()
        findViewById<ImageView>(R.id.ivFullScreen).animate().translationY(findViewById<ImageView>(R.id.ivFullScreen).height.toFloat()).setDuration(DURATION_ANIM).start()
        findViewById<ImageView>(R.id.ivZoom).animate().translationY(findViewById<ImageView>(R.id.ivZoom).height.toFloat()).setDuration(DURATION_ANIM).start()
        findViewById<ImageView>(R.id.ivBackward).animate().alpha(0f).setDuration(DURATION_ANIM).start()
        findViewById<ImageView>(R.id.ivForward).animate().alpha(0f).setDuration(DURATION_ANIM).start()
    }

    /**
     * Swaps the spinner and the play/pause button; mIsLoading also stops refreshActiveStatus from
     * showing the button during loading.
     */
    fun setLoadingStatus(isLoading: Boolean) {
        mIsLoading = isLoading
        if (isLoading) {
            findViewById<ProgressBar>(R.id.loading).visibility = VISIBLE
            findViewById<ImageView>(R.id.ivPlayOrPause).visibility = GONE
            return
        }
        findViewById<ImageView>(R.id.ivPlayOrPause).visibility = VISIBLE
        findViewById<ProgressBar>(R.id.loading).visibility = GONE
    }

    fun setMuteStatus(isMute: Boolean) {
        findViewById<TipImageView>(R.id.ivMute).setImageResource(if (isMute) R.drawable.video_ic_float_mute else R.drawable.video_ic_float_unmute)
    }

    fun setPlayStatus(isPlaying: Boolean) {
        findViewById<ImageView>(R.id.ivPlayOrPause).setImageResource(if (isPlaying) R.drawable.video_ic_float_pause else R.drawable.video_ic_float_play)
    }

    /**
     * Sets visibility directly, without checking mIsLoading.
     */
    fun setPlayStatusVisiable(visiable: Boolean) {
        findViewById<ImageView>(R.id.ivPlayOrPause).visibility = if (visiable) VISIBLE else GONE
    }

    fun setZoomStatus(isZoomOut: Boolean) {
        findViewById<ImageView>(R.id.ivZoom).setImageResource(if (isZoomOut) R.drawable.video_ic_float_zoom_out else R.drawable.video_ic_float_zoom_in)
    }

    private fun updateSubtitleTextsize() {
        // Scale the subtitle text to the floating window's share of the screen width
        var factor = 0.8f
        // Example: a 540 px window on a 1080 px screen gives 0.8 × 0.5 = 0.4. A width of 0 before
        // layout gives a factor of 0.
        factor *= width.toFloat() / getScreenWidth(context).toFloat()
        val tempPresenter = PlayerPresenter.getInstance(mPlayerPresenter.sessionTag)
        val customization = SubtitleCustomization(20, -1)
        // The preference defaults to true when absent, which selects the global settings.
        val customizeAll = if (!TextUtils.isEmpty("key_is_subtitle_customization_all")) {
            preferences.getBoolean("key_is_subtitle_customization_all", true)
        } else {
            true
        }
        if (customizeAll) {
            // Global settings, falling back to 20 and -1.
            customization.textSize = getIntSetting("key_subtitle_text_size", customization.textSize)
            customization.color = getIntSetting("key_subtitle_text_color", customization.color)
        } else {
            // Per-video values, where 0 means unset and keeps the default.
            val videoInfo = tempPresenter.videoInfo
            val textSize: Int = videoInfo.subtitleTextSize
            if (textSize != 0) {
                customization.textSize = textSize
            }
            val color: Int = videoInfo.subtitleTextColor
            if (color != 0) {
                customization.color = color
            }
        }
        // Truncates toward zero; the default 20 at factor 0.4 becomes 8.
        customization.textSize = (customization.textSize * factor).toInt()
        val activeController = SubtitleManager.activeController
        // Without an active controller, the computed customization is discarded.
        if (activeController != null) {
            activeController.subtitleCustomization = customization
            val subtitleLayout = activeController.subtitleLayout
            if (subtitleLayout != null) {
                val subtitleView = subtitleLayout.findViewById<TextView>(R.id.player_ui_subtitle)
                if (subtitleView != null) {
                    activeController.applyStyle(subtitleView)
                }
            }
        }
    }

    /**
     * The only callback type setControllerCallback keeps; each method maps to one control or
     * gesture on the overlay.
     */
    interface ControllerCallback : MediaControllerCallback {
        fun onFastBackward()

        fun onPlayPause()

        fun onVolumeClick()

        fun onFastForward()

        fun onZoomClick()

        fun onFullScreenClick()

        fun onCloseClick()

        fun onDoubleTap()
    }
}
