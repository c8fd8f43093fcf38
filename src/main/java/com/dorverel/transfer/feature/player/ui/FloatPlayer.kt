/*
 * FloatPlayer shows a PlayerPresenter's video in a floating window and registers it under one
 * fixed tag in FloatWindowManager's shared controllers map. Construction first tears down any
 * window already under that tag and posts the entry events. It then builds and registers the
 * window, sizing it from saved bounds or from screen-width ratios, and only after that creates the
 * presenter, which puts its view into the window through onPlayerAttached and
 * getPlayerViewContainer. Taps in FloatPlayerControllerView come back here to seek, mute, cycle
 * zoom or exit, while presenter callbacks update the loading and play indicators. A volume
 * broadcast receiver registered in init keeps the mute state in step with the system volume until
 * onDismiss unregisters it.
 */
package com.dorverel.transfer.feature.player.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PointF
import android.media.AudioManager
import android.widget.FrameLayout
import com.player.ui.R
import com.dorverel.transfer.feature.player.ui.floatwindow.FloatPlayerControllerView
import com.dorverel.transfer.feature.player.ui.floatwindow.impl.FloatView
import app.common.CommonEnv
import app.media.kit.library.player.util.LogUtils
import app.player.media.util.getScreenWidth
import app.player.media.util.MediaUtilsKt.setBooleanSetting
import e.a.a.a.a.c.util.ActionReporter
import e.a.a.a.a.c.util.PreferenceStore
import e.a.a.a.a.c.util.ToastUtils
import player.cast.DoubleTapSeekConfig
import player.service.LaunchOptions as PlayerUiParams
import app.floatwindow.FloatWindowManager
import app.floatwindow.move.FloatWindowController
import app.floatwindow.move.FloatWindowMoveConfig
import app.floatwindow.controller.FloatWindowImpl
import app.player.media.util.MediaUtilsKt
import player.presenter.PlayerHost
import player.presenter.PlayerPresenter
import app.util.AppHelper.getServiceConfig as createEvent
import app.util.AppHelper.logDebug
import org.greenrobot.eventbus.EventBus
import java.util.UUID

class FloatPlayer(
    private var sessionTag: String,
    private val playerUiParams: PlayerUiParams,
    private val from: String,
) : PlayerHost, FloatPlayerControllerView.ControllerCallback, FloatWindowMoveConfig {
    /**
     * These match the platform's volume-changed broadcast action and its stream-type extra, which
     * VolumeChangeReceiver filters on.
     */
    private val volumeChangeAction = "android.media.VOLUME_CHANGED_ACTION"
    private val volumeStreamExtra = "android.media.EXTRA_VOLUME_STREAM_TYPE"

    companion object {
        const val TAG = "FloatPlayer"
        private const val FLOAT_WINDOW_TAG = "float"
        /**
         * Set when a window is constructed. onFullScreenClick and onDoubleTap read it to ignore
         * taps within 800 ms of opening, and onDismiss reads it for the session duration before
         * resetting it to 0.
         */
        var lastActionTime = 0L

        //退出悬浮窗类型
        @JvmField var floatSource = "auto"

        /**
         * 悬浮窗大小相对于屏幕宽的比率
         */
        //1代表默认大小，2代表中号窗口，3代表全屏状态
        private val zoomRatios = listOf(
            .64F to .36F, .8F to .45F, 1.0F to .5625F
        )

        /**
         * 悬浮窗是否在显示
         */
        @JvmStatic
        fun isFloatWindowShowing(): Boolean = isShowing()

        /**
         * Returns false when the controllers map is null or has no entry under the float tag.
         */
        fun isShowing(): Boolean {
            val controller = FloatWindowManager.controllers?.get(FLOAT_WINDOW_TAG)
                ?: return false
            return controller.isShowing()
        }

        /**
         * Removing the map entry matters: init throws if the tag is still registered. With
         * finishPlayer, a blank sessionTag falls back to PlayerPresenter.currentPresenter, which
         * may be null, so that notification is skipped; a non-blank tag looks up that session's
         * presenter.
         */
        fun dismiss(finishPlayer: Boolean, sessionTag: String) {
            logDebug(TAG, "dismiss")
            if (FloatWindowManager.controllers != null && FloatWindowManager.controllers!!.containsKey(FLOAT_WINDOW_TAG)) {
                FloatWindowManager.controllers!![FLOAT_WINDOW_TAG]?.dismiss()
                FloatWindowManager.controllers!![FLOAT_WINDOW_TAG]?.destroy()
                FloatWindowManager.controllers!!.remove(FLOAT_WINDOW_TAG)
            }
            if (finishPlayer) {
                EventBus.getDefault().post("player_float_back")
                if (sessionTag.isBlank())
                    PlayerPresenter.currentPresenter?.onFloatDestroy()
                else
                    PlayerPresenter.getInstance(sessionTag).onFloatDestroy()
            }
        }
    }

    /**
     * Holds 1, 2 or 3, and mode N uses zoomRatios[N - 1]. updateZoomStatus sets it from a width
     * and onZoomClick reads it to choose the next size.
     */
    var windowMode = 1
    private lateinit var mPresenter: PlayerPresenter
    private lateinit var mFloatControllerView: FloatPlayerControllerView
    private var floatWindow: FloatWindowController? = null
    private var volumeReceiver: VolumeChangeReceiver? = null

    init {
        //先关闭并移除已存在的悬浮窗
        val existing = FloatWindowManager.controllers?.get(FLOAT_WINDOW_TAG)
        // A leftover window under the same tag would otherwise make the duplicate-tag check
        // further down throw.
        if (existing != null) {
            if (FloatWindowManager.controllers != null && FloatWindowManager.controllers!!.containsKey(FLOAT_WINDOW_TAG)) {
                FloatWindowManager.controllers!![FLOAT_WINDOW_TAG]?.dismiss()
                FloatWindowManager.controllers!![FLOAT_WINDOW_TAG]?.destroy()
                FloatWindowManager.controllers!!.remove(FLOAT_WINDOW_TAG)
            }
        }

        //首次进入悬浮窗模式
        var isFirstEnterFloat: String = "0"
        // The stored flag is cleared on the first construction, so the "new" parameter is "1" only
        // for the first float entry and "0" after that.
        if (PreferenceStore.getBoolean2("first_enter_float_mode", true)) {
            PreferenceStore.putBoolean2("first_enter_float_mode", false)
            isFirstEnterFloat = "1"
            EventBus.getDefault().post("first_enter_float_window")
        }
        EventBus.getDefault().post("enter_float_window")
        createEvent("enter_float_play").putParams("from", from)
            .putParams("type", "float")
            .putParams("new", isFirstEnterFloat)
            .post()
        ActionReporter.report("float_play_count")
        logDebug(FloatPlayer::class.java.simpleName, "initFloatWindow")
        // A blank tag is replaced by a random UUID, so the controller view and the presenter share
        // a fresh session key.
        if (sessionTag.isBlank()) sessionTag = UUID.randomUUID().toString()
        mFloatControllerView = FloatPlayerControllerView(CommonEnv.getContext(), sessionTag)
        val builder = FloatWindowManager.FloatWindowBuilder(CommonEnv.getContext()).also {
            FloatWindowManager.builder = it
            it.marginX = 0
            it.marginY = 0
            it.slideDistance = 0
            it.tag = FLOAT_WINDOW_TAG
            it.controllerView = mFloatControllerView // 设置控制器
            it.moveCallback = FloatMoveListener(this)
            it.dragConfig = this
            // Both dimensions scale from screen width to keep 16:9. For example, a 1080 px wide
            // screen gives 691 x 388.
            it.screenWidth = (MediaUtilsKt.getScreenWidth(it.context) * zoomRatios[0].first).toInt()
            it.screenHeight = (MediaUtilsKt.getScreenWidth(it.context) * zoomRatios[0].second).toInt()
            val x = PreferenceStore.getInt2("x", -1)
            val y = PreferenceStore.getInt2("y", -1)
            val width = PreferenceStore.getInt2("width", -1)
            val height = PreferenceStore.getInt2("height", -1)
            // Only x is checked for the "nothing saved" value -1. FloatView.calcBounds returns the
            // saved bounds as x, y, width, height in that order.
            if (x != -1) {
                val result = FloatView.calcBounds(x, y, width, height)
                val finalX = result[0]
                val finalY = result[1]
                val finalWidth = result[2]
                val finalHeight = result[3]
                // Syncs windowMode with the restored width so the first zoom click steps from the
                // correct size.
                updateZoomStatus(finalWidth)
                it.startX = finalX
                it.startY = finalY
                it.width = finalWidth
                it.height = finalHeight
            } else {
                it.width = (MediaUtilsKt.getScreenWidth(it.context) * zoomRatios[0].first).toInt()
                it.height = (MediaUtilsKt.getScreenWidth(it.context) * zoomRatios[0].second).toInt()
                // With no saved position, the window's right edge sits on the screen's right edge.
                // For example, 1080 * 0.36 = 388 px from the left, and the top is at 65% of screen
                // height.
                it.startX = (MediaUtilsKt.getScreenWidth(it.context) * (1 - zoomRatios[0].first)).toInt()
                it.startY = (MediaUtilsKt.getScreenHeight(it.context) * .65f).toInt()
            }
        }
        if (FloatWindowManager.controllers == null) {
            FloatWindowManager.controllers = HashMap()
        }
        // Normally unreachable because the same tag was removed at the start of init; it guards
        // against a second registration under one tag.
        if (FloatWindowManager.controllers!!.containsKey(builder.tag)) {
            throw IllegalArgumentException("FloatWindow of this tag has been added, Please set a new tag for the new FloatWindow")
        }
        val window = FloatWindowImpl(builder)
        FloatWindowManager.controllers!![builder.tag] = window
        // floatWindow is assigned before the presenter is created, since onPlayerAttached and
        // getPlayerViewContainer dereference it with !!.
        floatWindow = window

        mPresenter = PlayerPresenter.getInstance(sessionTag)
        // This host is passed to the presenter here, and the presenter's later callbacks use
        // floatWindow and mFloatControllerView, so both must already exist.
        mPresenter.onCreate(CommonEnv.getContext(), playerUiParams, this, false)
        mFloatControllerView.setControllerCallback(this)
        lastActionTime = System.currentTimeMillis()

        val wrapper = mPresenter.playerWrapper
        // A missing wrapper or media player counts as not buffering, so the spinner stays hidden.
        val isBuffering = if (wrapper != null) {
            logDebug("QT_LocalMediaPlayerWrapper", "isBuffering")
            val manager = wrapper.mediaPlayer
            if (manager != null) {
                LogUtils.debug("QT_MediaPlayerManager", "isBuffering")
                manager.playerCore.nativePlayer.isBuffering
            } else {
                false
            }
        } else {
            false
        }
        if (isBuffering) {
            showLoading()
        } else {
            hideLoading()
            // When not buffering, the play indicator follows isReady.
            if (mPresenter.isReady())
                mFloatControllerView.setPlayStatus(true)
            else
                mFloatControllerView.setPlayStatus(false)
        }
        mFloatControllerView.setMuteStatus(mPresenter.muted)

        // Registered on the application context, and the registration must be paired with the
        // unregister in onDismiss.
        volumeReceiver = VolumeChangeReceiver()
        val filter = IntentFilter().also { it.addAction(volumeChangeAction) }
        CommonEnv.getContext().registerReceiver(volumeReceiver, filter)
    }

    /**
     * The thresholds are 99% of screen width for mode 3 and 78% (0.8 - 0.02) for mode 2. On a 1080
     * px screen, a width of 1070 or more gives mode 3, 843 to 1069 gives mode 2, and anything
     * smaller gives mode 1. Only mode 3 marks the zoom control as zoomed.
     */
    fun updateZoomStatus(finalWidth: Int) {
        if (finalWidth >= CommonEnv.getContext().getScreenWidth() * 0.99) {
            windowMode = 3
            mFloatControllerView.setZoomStatus(true)
        } else if (finalWidth >= CommonEnv.getContext().getScreenWidth() * (zoomRatios[1].first - 0.02f)) {
            windowMode = 2
            mFloatControllerView.setZoomStatus(false)
        } else {
            windowMode = 1
            mFloatControllerView.setZoomStatus(false)
        }
    }

    /**
     * Playback resumed, so the loading indicator is cleared and the play state is shown.
     */
    override fun onResume2() {
        mFloatControllerView.setLoadingStatus(false)
        mFloatControllerView.setPlayStatus(true)
        // The screen is kept on only while playing; the flag is cleared on pause.
        floatWindow?.setKeepScreenOnFlag(true)
        hideLoading()
    }

    /**
     * Shows the window once the presenter has attached the player view. It relies on floatWindow
     * having been set in init.
     */
    override fun onPlayerAttached() {
        logDebug(FloatPlayer::class.java.simpleName, "onAddPlayerView")
        floatWindow?.attachController()
        floatWindow!!.show()
    }

    override fun onFastBackward() {
        createEvent("play_action").putParams("type", "video")
            .putParams("from", "float_play")
            .putParams("act", "rewind")
            .post()
        // When the player status is 0, the seek is refused with a toast; the analytics event has
        // already been sent.
        if (mPresenter.getPlayerStatus() == 0) {
            ToastUtils.showStringRes(R.string.player_ui_seek_unable_tip)
            return
        }
        mPresenter.playerWrapper?.let {
            // Clamped at zero. For example, at 3000 ms with 10 seek seconds the target is -7000,
            // so it seeks to 0.
            val position = it.mediaPlayer!!.currentPosition - DoubleTapSeekConfig.getSeekSeconds() * 1000
            it.seekTo(if (position < 0) 0 else position, 2)
        }
    }

    override fun onPlayPause() {
        mPresenter.playerWrapper?.playToggle("float_play")
    }

    override fun onStartPlayback() {
    }

    /**
     * The presenter puts the player view into the floating window's root view, which is cast to
     * FrameLayout.
     */
    override fun getPlayerViewContainer(): FrameLayout {
        return floatWindow!!.getView() as FrameLayout
    }

    /**
     * If toggleMute throws, the exception is printed and the mute indicator is left as it was.
     */
    override fun onVolumeClick() {
        try {
            mPresenter.toggleMute("float_play")
            mFloatControllerView.setMuteStatus(mPresenter.muted)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFastForward() {
        createEvent("play_action").putParams("type", "video")
            .putParams("from", "float_play")
            .putParams("act", "fast_forward")
            .post()
        if (mPresenter.getPlayerStatus() == 0) {
            ToastUtils.showStringRes(R.string.player_ui_seek_unable_tip)
            return
        }
        mPresenter.playerWrapper?.let {
            val position = it.mediaPlayer!!.currentPosition
            // Moves forward by the configured seek seconds converted to milliseconds.
            it.seekTo(DoubleTapSeekConfig.getSeekSeconds() * 1000 + position, 2)
        }
    }

    /**
     * Cycles the size 1 → 2 → 3 → 1. value reports the target mode and stays "1" when wrapping
     * back to the small size. On a 1080 px screen, mode 1 animates to 864x486 and mode 2 to
     * 1080x607. windowMode itself is not changed here.
     */
    override fun onZoomClick() {
        var value = "1"
        val screenWidth = CommonEnv.getContext().getScreenWidth()
        when (windowMode) {
            1 -> {
                floatWindow?.animateTo(
                    (screenWidth * zoomRatios[1].first).toInt(),
                    (screenWidth * zoomRatios[1].second).toInt(),
                    PointF()
                )
                value = "2"
            }
            2 -> {
                floatWindow?.animateTo(
                    (screenWidth * zoomRatios[2].first).toInt(),
                    (screenWidth * zoomRatios[2].second).toInt(),
                    PointF()
                )
                value = "3"
            }
            3 -> {
                floatWindow?.animateTo(
                    (screenWidth * zoomRatios[0].first).toInt(),
                    (screenWidth * zoomRatios[0].second).toInt(),
                    PointF()
                )
            }
        }
        createEvent("play_action").putParams("type", "video")
            .putParams("from", "float_play")
            .putParams("act", "magnifier")
            .putParams("state", value)
            .post()
    }

    override fun onReady() {
        hideLoading()
    }

    override fun onSeekStart2() {
    }

    /**
     * Ignored while FloatGuard.blockClick is set or within 800 ms of the window opening.
     * floatSource is set before exitFloatClick so the exit event can report "button".
     */
    override fun onFullScreenClick() {
        if (FloatGuard.blockClick) return
        if (System.currentTimeMillis() - lastActionTime < 800) return
        createEvent("play_action").putParams("type", "video")
            .putParams("from", "float_play")
            .putParams("act", "click_full")
            .post()
        floatSource = "button"
        mPresenter.exitFloatClick()
    }

    /**
     * floatSource is set first so that onDismiss, when it runs, reports "close" in the exit event.
     */
    override fun onCloseClick() {
        floatSource = "close"
        //报埋点
        createEvent("play_action").putParams("type", "video")
            .putParams("from", "float_play")
            .putParams("act", "exit")
            .post()
        dismiss(true, mPresenter.sessionTag)
    }

    override fun onCastBackEvent() {
    }

    override fun onSeekStart() {
        PlayerApiImpl.notifySeekStart(this)
    }

    /**
     * Pausing shows the paused state and drops the keep-screen-on flag that onResume2 set.
     */
    override fun onPause2() {
        mFloatControllerView.setPlayStatus(false)
        floatWindow?.setKeepScreenOnFlag(false)
    }

    /**
     * Duration is the time since lastActionTime was set in init. Both floatSource and
     * lastActionTime are reset here for the next window, and the volume receiver from init is
     * unregistered.
     */
    override fun onDismiss() {
        val totalTime = System.currentTimeMillis() - lastActionTime
        createEvent("exit_float_play").putParams("from", floatSource)
            .putParams("duration", totalTime.toString())
            .post()
        floatSource = "auto"

        lastActionTime = 0
        EventBus.getDefault().post("float_window_dismiss")
        //反注册音量广播
        CommonEnv.getContext().unregisterReceiver(volumeReceiver!!)
        volumeReceiver = null
    }

    /**
     * Uses the same guards as onFullScreenClick. It also records that the user has double-tapped
     * the float window.
     */
    override fun onDoubleTap() {
        if (FloatGuard.blockClick) return
        if (System.currentTimeMillis() - lastActionTime < 800) return
        createEvent("play_action").putParams("type", "video")
            .putParams("from", "float_play")
            .putParams("act", "double_click")
            .post()
        floatSource = "double_click"
        mPresenter.exitFloatClick()
        setBooleanSetting("has_double_click_float", true)
    }

    override fun onPlayerError() {
        PlayerApiImpl.notifyPlayerError(this)
    }

    override fun onPlayerCompleted() {
    }

    override fun onMediaInfoBufferingEnd() {
        hideLoading()
    }

    override fun onMediaInfoBufferingStart() {
        showLoading()
    }

    override fun onSeekEnd() {
        PlayerApiImpl.notifySeekEnd(this)
    }

    override fun onBackEvent(pressBack: Boolean) {
    }

    /**
     * Reacts only to music-stream changes. A music volume of 0 mutes the presenter and any other
     * level unmutes it, and the controller's mute indicator is updated to match.
     */
    private inner class VolumeChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null || context == null) return
            if (volumeChangeAction == intent.action) {
                val type = intent.getIntExtra(volumeStreamExtra, -1)
                if (type == AudioManager.STREAM_MUSIC) {
                    val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    if (am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                        mPresenter.setMute(true, "float_play")
                        getFloatControllerView().setMuteStatus(true)
                    } else {
                        mPresenter.setMute(false, "float_play")
                        getFloatControllerView().setMuteStatus(false)
                    }
                }
            }
        }
    }

    fun getFloatControllerView(): FloatPlayerControllerView {
        return mFloatControllerView
    }

    fun hideLoading() {
        mFloatControllerView.setLoadingStatus(false)
    }

    /**
     * Live videos do not show the loading spinner; for other videos the controller's loading state
     * is turned on.
     */
    fun showLoading() {
        mPresenter.isYoutubeVideo()
        val isLive = mPresenter.videoInfo?.isLive() ?: false
        if (isLive) {
            return
        } else {
            mFloatControllerView.setLoadingStatus(true)
        }
    }
}
