/*
 * Drives an overlay that cuts a time range of the current video into a clip or converts it to a
 * GIF, shows progress, and then offers a playback or looping preview with share targets.
 * setSessionTag must run first, because hide, the lazy operators and setDataResizeTextureView all
 * read the lateinit presenter. setDataResizeTextureView records the type and range, aligns a given
 * TextureView over the player container, and starts the matching operator with this view as its
 * ProgressCallback. The operator reports back through onProgress and onResult. A success posts a
 * shared runnable that builds the result UI, and a failure calls hide, which cancels work, resumes
 * the presenter, drops posted runnables and hides the view.
 */
package com.dorverel.transfer.feature.player.ui.controller.views

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.ImageViewTarget
import com.player.ui.R
import com.dorverel.transfer.feature.player.base.widget.SmoothProgressBar
import com.dorverel.transfer.feature.player.ui.ui.adapter.ShareAppAdapter

import app.audio.convert.ConvertGifOperator
import app.audio.convert.CutVideoOperator
import app.player.callback.ProgressCallback
import app.player.core.PlayerProviders
import app.util.AppHelper
import player.presenter.PlayerPresenter
import app.analytics.AnalyticsEvent
import e.a.a.a.a.c.util.ShareUtils
import android.view.View as PlayerSurface
import app.main.modules.base.support.util.LazyUtils
import java.util.concurrent.TimeUnit

/**
 * Implements ProgressCallback so the operators it starts can report straight to it. The mType and
 * time range stored by setDataResizeTextureView decide both which work runs and which result UI
 * appears later.
 */
class VideoRecorderView : ConstraintLayout, ProgressCallback {
    private lateinit var mPlayerPresenter: PlayerPresenter
    /**
     * Set by onResult and reset to false by hide.
     */
    private var mIsSuccess = false
    /**
     * Called by every hide, so it fires after confirm, cancel, back and a failed result alike.
     */
    var onHideCallback: (() -> Unit)? = null

    /**
     * -1 means unset, and setDataResizeTextureView starts no work unless both times are set. Their
     * difference is also the preview delay in milliseconds, so start 5000 and end 12000 give a
     * 7000 ms preview.
     */
    private var mStartTime = -1L
    private var mEndTime = -1L

    /**
     * Built on first access from the presenter's video path, so it needs setSessionTag and video
     * info first. The path is read only once, when the operator is created.
     */
    private val mCutVideoOperator by LazyUtils.createLazy {
        CutVideoOperator(mPlayerPresenter.videoInfo.path)
    }
    private val mConvertGifOperator by LazyUtils.createLazy {
        ConvertGifOperator(mPlayerPresenter.videoInfo.path)
    }
    /**
     * Wall-clock time the current operation began, used by onResult to hold the success UI back.
     */
    private var mOperatorStartTime = -1L

    /**
     * Analytics type label, kept in step with mType by setDataResizeTextureView.
     */
    private var mTypeReporterStr = "video"

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

    constructor(context: Context, attr: AttributeSet?, defStyle: Int) :
            super(context, attr, defStyle)

    init {
        // Inflates into this view itself, so every findViewById below resolves within this layout.
        LayoutInflater.from(context).inflate(R.layout.player_layout_recorder, this, true)
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener(ClickListener(0, this))
        findViewById<TextView>(R.id.tvCancel).setOnClickListener(ClickListener(1, this))
    }

    /**
     * Action 0 is confirm and 1 is cancel. Both send a recorder_action event with from=started and
     * then hide, so they differ only in the act value. Any other code does nothing.
     */
    private class ClickListener(private val action: Int, private val recorder: VideoRecorderView) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            when (action) {
                0 -> {
                    val event =
                        AppHelper.getServiceConfig("recorder_action") as AnalyticsEvent
                    event.put("act", "confirm")
                    event.put("type", recorder.mTypeReporterStr)
                    event.put("from", "started")
                    event.send()
                    recorder.hide()
                }

                1 -> {
                    val event =
                        AppHelper.getServiceConfig("recorder_action") as AnalyticsEvent
                    event.put("act", "cancel")
                    event.put("type", recorder.mTypeReporterStr)
                    event.put("from", "started")
                    event.send()
                    recorder.hide()
                }
            }
        }
    }

    /**
     * Returns null when the package is missing or the lookup throws for any reason, so callers
     * treat null as "skip this app".
     */
    private fun getApplicationInfoByPkgName(
        manager: PackageManager,
        pkgName: String
    ): ApplicationInfo? {
        try {
            return manager.getApplicationInfo(pkgName, 128)
        } catch (e: java.lang.Exception) {
        }
        return null
    }

    private var mShareAppList: MutableList<ApplicationInfo>? = null

    /**
     * Builds the share row with the installed target apps in a fixed order and then the trailing
     * entry, so the list always has at least one item. Click positions index straight into
     * mShareAppList, so the adapter must keep this order.
     */
    private fun initShareAppList() {
        mShareAppList = ArrayList()
        val manager = context.packageManager
        val wpInfo = getApplicationInfoByPkgName(manager, "com.whatsapp")
        val fbInfo = getApplicationInfoByPkgName(manager, "com.facebook.katana")
        val igInfo = getApplicationInfoByPkgName(manager, "com.instagram.android")
        val mohallaInfo = getApplicationInfoByPkgName(manager, "in.mohalla.sharechat")
        wpInfo?.let { mShareAppList!!.add(it) }
        fbInfo?.let { mShareAppList!!.add(it) }
        igInfo?.let { mShareAppList!!.add(it) }
        mohallaInfo?.let { mShareAppList!!.add(it) }
        // An entry without a package name stands for the "more" item
        mShareAppList!!.add(ApplicationInfo().apply { flags = -1 })
        findViewById<RecyclerView>(R.id.rvShare).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = ShareAppAdapter(mShareAppList!!)
        adapter.setOnItemClickListener { _, _, position ->
            val info = mShareAppList!![position]
            // Nothing is logged or shared until onResult has stored a path. An entry with a null
            // package name is logged as "more", and that null is passed on to the share call.
            mSuccessFilePath?.let {
                val event =
                    AppHelper.getServiceConfig("recorder_action") as AnalyticsEvent
                event.put("type", mTypeReporterStr)
                event.put("act", "share")
                event.put("item_name", info.packageName ?: "more")
                event.send()
                ShareUtils.shareFile(
                    context,
                    it,
                    PlayerProviders.AuthorityHelper
                        .getAuthority(context), "", info.packageName
                )
            }
        }
        findViewById<RecyclerView>(R.id.rvShare).adapter = adapter
    }

    /**
     * A single instance is reused for every success, so hide can remove it by reference.
     */
    private var mSuccessRunnable: Runnable? = null
    private var mSuccessFilePath: String? = null
    private var mType = TYPE_CUT_VIDEO
    /**
     * Builds the runnable on the first success only. It reads mType and mSuccessFilePath when it
     * runs, not when it is built, so later runs show the latest result.
     */
    private fun initSuccessTaskIfNeed() {
        if (mSuccessRunnable != null) {
            return
        }
        mSuccessRunnable = Runnable {
            findViewById<RecyclerView>(R.id.rvShare).visibility = VISIBLE
            // The share list is built on the first success and kept for later ones.
            if (mShareAppList == null) {
                initShareAppList()
            }
            findViewById<SmoothProgressBar>(R.id.progressBar).visibility = GONE
            findViewById<TextView>(R.id.tvTip).text =
                context.getString(R.string.video_tip_recorder_success)
            when (mType) {
                TYPE_CUT_VIDEO -> {
                    findViewById<ImageView>(R.id.ivPlay).visibility = VISIBLE
                    findViewById<ImageView>(R.id.ivGif).visibility = GONE
                    // The play listener is attached only once. It reads mStartTime and mEndTime
                    // when clicked, so it always plays the current range.
                    if (!findViewById<ImageView>(R.id.ivPlay).hasOnClickListeners()) {
                        findViewById<ImageView>(R.id.ivPlay).setOnClickListener {
                            AppHelper.logDebug(TAG, "click_play")
                            val event =
                                AppHelper.getServiceConfig("recorder_action") as AnalyticsEvent
                            event.put("act", "click_play")
                            event.send()
                            mPlayerPresenter.resume()
                            if (mPauseRunnable == null) {
                                // Fires after end minus start milliseconds, seeks back to the
                                // start, pauses, and shows the play button again for another
                                // preview.
                                mPauseRunnable = Runnable {
                                    findViewById<ImageView>(R.id.ivPlay).visibility =
                                        VISIBLE
                                    mPlayerPresenter.seekTo(mStartTime.toInt(), 2)
                                    mPlayerPresenter.pause()
                                }
                            }
                            postDelayed(
                                mPauseRunnable,
                                mEndTime - mStartTime
                            )
                            findViewById<ImageView>(R.id.ivPlay).visibility = GONE
                        }
                    }
                }

                TYPE_CONVERT_GIF -> {
                    // The GIF preview gets a black background, and hide sets it back to
                    // transparent.
                    setBackgroundColor(Color.BLACK)
                    findViewById<ImageView>(R.id.ivGif).visibility = VISIBLE
                    val requestManager = Glide.with(context)
                    val requestBuilder = requestManager.asGif()
                    requestBuilder.load(mSuccessFilePath)
                    requestBuilder.into(object :
                        ImageViewTarget<GifDrawable>(findViewById<ImageView>(R.id.ivGif)) {
                        override fun onLoadFailed(drawable: Drawable?) {
                            super.onLoadFailed(drawable)
                            AppHelper.logDebug(TAG, "load_gif_fail")
                            val event =
                                AppHelper.getServiceConfig("recorder_action") as AnalyticsEvent
                            event.put("act", "load_gif_fail")
                            event.send()
                        }

                        // Overridden so the drawable loops forever and restarts from its first
                        // frame. A null resource leaves the view unchanged.
                        override fun setResource(resource: GifDrawable?) {
                            if (resource != null) {
                                AppHelper.logDebug(TAG, "load_gif_success")
                                val event =
                                    AppHelper.getServiceConfig("recorder_action") as AnalyticsEvent
                                event.put("act", "load_gif_succ")
                                event.send()
                                view.setImageDrawable(resource)
                                resource.setLoopCount(GifDrawable.LOOP_FOREVER)
                                resource.startFromFirstFrame()
                            }
                        }
                    })
                }
            }
            // After a success only confirm remains, so closing goes through the confirm analytics
            // path.
            findViewById<TextView>(R.id.tvConfirm).visibility = VISIBLE
            findViewById<TextView>(R.id.tvCancel).visibility = GONE
        }
    }

    /**
     * Created on the first play click and reused, so hide can remove any pending pause.
     */
    private var mPauseRunnable: Runnable? = null

    /**
     * Kept so onConfigurationChanged can realign the same surface.
     */
    private var mSurfaceView: PlayerSurface? = null

    /**
     * Moves only a TextureView, and only while this view is visible, so a call made while the
     * overlay is hidden does nothing. A one-shot layout listener waits for the next layout pass,
     * takes the container's on-screen rect as the surface's top and size, and then removes itself
     * so later layouts leave the surface alone.
     */
    private fun refreshSurfaceViewLocation(surface: PlayerSurface?) {
        surface?.let {
            if (it is TextureView && visibility == VISIBLE) {
                val playerView: FrameLayout = findViewById(R.id.playerContainer)
                playerView.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val globalVisibleRect = Rect()
                        findViewById<FrameLayout>(R.id.playerContainer)?.getGlobalVisibleRect(
                            globalVisibleRect
                        )
                        it.y = globalVisibleRect.top.toFloat()
                        it.layoutParams.width = globalVisibleRect.width()
                        it.layoutParams.height = globalVisibleRect.height()
                        it.requestLayout()
                        findViewById<FrameLayout>(R.id.playerContainer).viewTreeObserver.removeOnGlobalLayoutListener(
                            this
                        )
                    }
                })
            }
        }
    }

    /**
     * Can run more than once. Each call ends AB repeat, resumes the presenter and fires
     * onHideCallback again.
     */
    fun hide() {
        mPlayerPresenter.exitAbRepeat("cut")
        AppHelper.logDebug(TAG, "hide")
        // Only the operator matching the current mType is cancelled, and only while video info
        // exists. With the default type this creates the cut operator even if none ran.
        if (mPlayerPresenter.videoInfo != null) {
            when (mType) {
                TYPE_CUT_VIDEO -> {
                    mCutVideoOperator.cancel()
                }

                TYPE_CONVERT_GIF -> {
                    mConvertGifOperator.cancel()
                }
            }
        }
        visibility = GONE
        // Playback resumes even if the preview was never played.
        mPlayerPresenter.resume()
        isClickable = false
        isFocusable = false
        isFocusableInTouchMode = false
        onHideCallback?.invoke()
        setBackgroundColor(Color.TRANSPARENT)
        findViewById<ImageView>(R.id.ivPlay).visibility = GONE
        // Removing both pending runnables stops a late success from reopening the result UI and a
        // pending pause from stopping playback after the overlay has closed.
        removeCallbacks(mPauseRunnable)
        removeCallbacks(mSuccessRunnable)
        findViewById<RecyclerView>(R.id.rvShare).visibility = GONE
        mIsSuccess = false
    }

    fun onBackPressed() {
        val event = AppHelper.getServiceConfig("recorder_action") as AnalyticsEvent
        event.put("act", "back")
        event.put("type", mTypeReporterStr)
        event.send()
        hide()
    }

    /**
     * Realigns the surface, because the container's on-screen rect can change with the
     * configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        refreshSurfaceViewLocation(mSurfaceView)
    }

    /**
     * Posted to the view's thread, so the operator may call it from any thread.
     */
    override fun onProgress(progress: Float, time: Long) {
        // Fractional progress is truncated, e.g. 42.9 shows 42.
        post {
            findViewById<SmoothProgressBar>(R.id.progressBar).setSmoothProgress(progress.toInt())
            val typeStr = if (mType == TYPE_CUT_VIDEO) "video" else "gif"
            findViewById<TextView>(R.id.tvTip).text =
                String.format(context.getString(R.string.video_tip_recorder_progress), typeStr)
        }
    }

    /**
     * Stores the path even on failure. On success the UI waits until at least one second after the
     * start: finishing after 300 ms posts with a 700 ms delay, and finishing after 1500 ms posts
     * with none. On failure the overlay hides before the event is sent.
     */
    override fun onResult(isSuccess: Boolean, successFilePath: String) {
        mSuccessFilePath = successFilePath
        AppHelper.logDebug(TAG, "isSuccess $isSuccess successFilePath:$successFilePath")
        mIsSuccess = isSuccess
        val event = AppHelper.getServiceConfig("recorder_action") as AnalyticsEvent
        if (isSuccess) {
            event.put("act", "success")
            // Show the result no earlier than one second after the operation started
            val mil = System.currentTimeMillis() - mOperatorStartTime
            val offset = if (mil > TimeUnit.SECONDS.toMillis(1)) {
                0L
            } else {
                TimeUnit.SECONDS.toMillis(1) - mil
            }
            initSuccessTaskIfNeed()
            postDelayed(mSuccessRunnable, offset)
        } else {
            event.put("act", "fail")
            hide()
        }
        event.put("type", mTypeReporterStr)
        event.send()
    }

    /**
     * Opens an operation. It records the type and range, shows only cancel, and starts work only
     * when both times are set and video info exists. Otherwise the view stays in its waiting
     * state. The progress bar appears only if the operator's start returns true.
     */
    fun setDataResizeTextureView(
        type: Int, startTime: Long,
        endTime: Long, surface: PlayerSurface?
    ) {
        // While the overlay is clickable and focusable it takes the touches and focus meant for
        // views behind it. hide clears all three flags.
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true

        mType = type
        // Any type other than TYPE_CUT_VIDEO is reported as gif, but only the two declared codes
        // start any work.
        mTypeReporterStr = if (type == TYPE_CUT_VIDEO) "video" else "gif"
        AppHelper.logDebug(TAG, "show $mTypeReporterStr")
        mStartTime = startTime
        mEndTime = endTime
        findViewById<TextView>(R.id.tvCancel).visibility = VISIBLE
        findViewById<TextView>(R.id.tvConfirm).visibility = GONE
        findViewById<ImageView>(R.id.ivGif).visibility = GONE
        if (mStartTime != -1L && mEndTime != -1L && mPlayerPresenter.videoInfo != null) {
            mOperatorStartTime = System.currentTimeMillis()
            mSurfaceView = surface
            refreshSurfaceViewLocation(surface)
            val event = AppHelper.getServiceConfig("recorder_action") as AnalyticsEvent
            event.put("act", "start")
            event.put("type", mTypeReporterStr)
            event.send()
            when (type) {
                TYPE_CUT_VIDEO -> {
                    mCutVideoOperator.startTime = mStartTime
                    mCutVideoOperator.endTime = mEndTime
                    if (mCutVideoOperator.start(this)) {
                        findViewById<SmoothProgressBar>(R.id.progressBar).visibility = VISIBLE
                    }
                }

                TYPE_CONVERT_GIF -> {
                    mConvertGifOperator.startTime = mStartTime
                    mConvertGifOperator.endTime = mEndTime
                    // Only the GIF operator also receives the presenter's video info.
                    mConvertGifOperator.videoInfo = mPlayerPresenter.videoInfo
                    if (mConvertGifOperator.start(this)) {
                        findViewById<SmoothProgressBar>(R.id.progressBar).visibility = VISIBLE
                    }
                }
            }
        }
    }

    fun setSessionTag(tag: String) {
        // Must be called before any other method, since it binds the presenter that hide, the
        // operators and setDataResizeTextureView use.
        mPlayerPresenter = PlayerPresenter.getInstance(tag)
    }

    companion object {
        const val TAG = "VideoRecorderView"

        /**
         * Type codes passed to setDataResizeTextureView. They pick the operator, the analytics
         * label and the success UI.
         */
        const val TYPE_CUT_VIDEO = 0
        const val TYPE_CONVERT_GIF = 1
    }
}
