/*
 * Runs a full-screen video page: it reads LaunchOptions.Params from its arguments, gives them to a
 * PlayerView and binds a PlayerPresenter obtained for a session id, then drives that presenter
 * from the fragment lifecycle. onActivityCreated saves the host window's orientation, system UI,
 * cutout mode and brightness on the PlayerView before it changes the cutout mode, and it registers
 * a volume receiver. A back press first goes through the presenter's own views (lock, full screen,
 * dialogs, panels) and reaches the fragment's normal back only when none of them consumes it. The
 * PlayerView's integer state is shared across callbacks: onActivityCreated sets 1, onBackPressed
 * sets 5, and onResume offers the floating play guide only in state 3 before it sets 6.
 */
package com.elvino.transfer.media

import android.app.Activity
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.privacy.base.BaseFragment
import com.elvino.transfer.R
import com.elvino.transfer.widget.AnimConstraintLayout
import com.dorverel.transfer.feature.player.ui.FloatPlayer
import com.dorverel.transfer.feature.player.ui.publish.PlayerView
import com.dorverel.transfer.feature.player.ui.ui.VideoPlayerService
import com.dorverel.transfer.feature.player.ui.ui.dialog.FloatingPlayGuideDialog
import app.service.ServiceLocator
import app.common.CommonEnv
import app.player.media.util.MediaUtilsKt.getHostActivity
import app.player.media.util.MediaUtilsKt.isFloatingPlayEnabled
import app.player.media.util.MediaUtilsKt.setStatusBarMode
import app.analytics.AnalyticsEvent
import e.a.a.a.a.c.util.PreferenceStore
import app.player.callback.PlayerCallback
import shared.app.module.media.video.player.guide.state.FloatingGuideState
import player.service.LaunchOptions
import player.cast.PlayerOverlay
import player.presenter.PlayerPresenter
import app.player.controller.VideoControllerView
import shared.app.module.media.video.player.volume.VolumeState
import app.util.AppHelper
import java.util.UUID

/**
 * Also serves as the PlayerCallback for its PlayerView, since onViewCreated registers it, so
 * player events such as onBackEvent arrive here.
 */
class PlayerFragment : BaseFragment<MediaPlayerVM>(), PlayerCallback {
    /**
     * True only when the host window had FLAG_SECURE at onCreate; the flag is removed for the life
     * of this fragment and added back in onDestroy only in that case, so the window ends as it
     * began.
     */
    var hasSecureFlag = false

    override fun layoutId(): Int = com.dorverel.share.transfer.R.layout.fragment_player


    override fun pageName(): String {
        return "player"
    }

    override fun getNavigateId(): Int {
        return com.dorverel.share.transfer.R.id.playerFragment

    }

    override fun onPlayerError() {

    }

    companion object {
        /**
         * Argument key for the LaunchOptions.Params to play; a missing value or any other type
         * makes onActivityCreated leave the page.
         */
        const val MEDIA_DATA_KEY = "mediaDataKey"
    }

    /**
     * The data is set on the view before the presenter is built, and each window value is saved
     * before the cutout mode is overwritten, so the saved values are the ones from before the
     * player.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val arguments = arguments
        val item = arguments?.get(MEDIA_DATA_KEY)
        // Without a LaunchOptions.Params argument there is nothing to play, so the page leaves through
        // the normal back path before the window is changed.
        if (item !is LaunchOptions.Params) {
            onBackPressed()
            return
        }
        requireView().findViewById<PlayerView>(R.id.playerView).data = item
        val playerView = requireView().findViewById<PlayerView>(R.id.playerView)
        // The !! throws if the view's context leads to no Activity.
        val activity = getHostActivity(playerView.context)!!
        // Remember the window state so it can be restored when playback ends
        playerView.originalOrientation = activity.requestedOrientation
        playerView.originalSystemUiVisibility = activity.window.decorView.systemUiVisibility
        // Cutout mode is only read and changed on API 28 and above, where
        // layoutInDisplayCutoutMode exists; below that originalCutoutMode is not set here.
        if (Build.VERSION.SDK_INT >= 28) {
            playerView.originalCutoutMode = activity.window.attributes.layoutInDisplayCutoutMode
            val attributes = activity.window.attributes
            attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            activity.window.attributes = attributes
        }
        playerView.originalBrightness = activity.window.attributes.screenBrightness
        val hostActivity = getHostActivity(playerView.context)
        // 134217728 is the translucent navigation window flag
        playerView.hadTranslucentNavigation =
            if (hostActivity != null) playerView.hasWindowFlag(hostActivity, 134217728) else false
        val playInfo = playerView.data
        if (playInfo != null) {
            // data was assigned item above, so it holds the Params checked at the start.
            val info = playInfo as LaunchOptions.Params
            // resumeSession is true only for startMode 3; startMode is reset to 0 after onCreate
            // below, so a later use of the same Params is not treated as 3 again.
            val resumeSession = info.startMode == 3
            val isBackgroundPlay = info.isBackgroundPlay
            // A new session id is created unless an existing session is continued
            val sessionId = if (!resumeSession && !isBackgroundPlay) {
                UUID.randomUUID().toString()
            } else {
                info.sessionId
            }
            playerView.sessionId = sessionId
            playerView.presenter = PlayerPresenter.obtain(sessionId)
            val playAction = AppHelper.getServiceConfig("play_action") as AnalyticsEvent
            playAction.put("act", "enter")
            playAction.put("from", info.from).put("type", "video")
            playAction.send()
            // Background play rebuilds the existing presenter around this new view: it destroys
            // the old session, stops VideoPlayerService, rebinds context and playerUi, clears
            // destroyed, then calls onCreate with the playlist's current params instead of the
            // launch params.
            if (isBackgroundPlay) {
                val presenter = playerView.presenter!!
                val context = playerView.context
                AppHelper.logDebug("QT_PlayerPresenter", "onBackgroundPlayRecreate")
                // Without a playlistController there is nothing to rebuild, so only a warning is
                // logged and the presenter is left as it is.
                if (presenter.playlistController == null) {
                    AppHelper.logWarnWithThrowable(
                        "QT_PlayerPresenter",
                        "PlayerModel is null",
                        NullPointerException()
                    )
                } else {
                    presenter.performDestroy("recreate")
                    VideoPlayerService.Stopper.stop(CommonEnv.appContext)
                    presenter.backgroundPlaying = false
                    presenter.context = context
                    presenter.playerUi = playerView
                    presenter.destroyed = false
                    presenter.onCreate(context, presenter.playlistController!!.currentParams, playerView, false)
                }
            } else {
                playerView.presenter!!.onCreate(playerView.context, playInfo, playerView, false)
                if (resumeSession) {
                    info.startMode = 0
                }
            }
        }
        playerView.volumeReceiver = playerView.VolumeChangeReceiver()
        val filter = IntentFilter(playerView.volumeChangedAction)
        playerView.context.registerReceiver(playerView.volumeReceiver, filter)
        // State 1 is written only after presenter and receiver setup; onBackPressed later
        // overwrites it with 5 and onResume ends by writing 6.
        playerView.state = 1
        val pageView = AppHelper.getServiceConfig("page_view") as AnalyticsEvent
        pageView.put("page", "video_play")
        pageView.send()
    }

    /**
     * Called by the player through PlayerCallback and by onBackPressed when nothing consumed the
     * press; it calls the base back handling directly, skipping this class's override, so it does
     * not loop back into onBackPressed.
     */
    override fun onBackEvent(toAd: Boolean) {
        super.onBackPressed()
        if (toAd) {
            ServiceLocator.get(PlayerOverlay::class.java)?.dismiss()
        }
    }

    /**
     * Sets state 5 and VolumeState.backPressedFlag first, whatever the outcome; onResume clears
     * the flag again.
     */
    override fun onBackPressed() {
        val playerView = requireView().findViewById<PlayerView>(R.id.playerView)
        playerView.state = 5
        VolumeState.backPressedFlag = true
        val presenter = playerView.presenter
        // True when the player consumed the back press itself
        val handled = presenter != null && run {
            AppHelper.logDebug("QT_PlayerPresenter", "onBackPressed")
            val marker = presenter.playerView
            // The switch view is hidden whenever it shows, and a locked, full-screen or
            // dialog-showing player then swallows the press.
            if (marker != null) {
                if ((marker as VideoControllerView).isSwitchViewShown()) {
                    (presenter.playerView as VideoControllerView).setVideoSwitchVisibility(View.GONE)
                }
                if (presenter.isLocked() || presenter.isFullScreen() || presenter.isDialogShowing()) {
                    return@run true
                }
            }
            // backPressed is set before the wrapper check, so it stays true even when the press
            // falls through to the page.
            presenter.backPressed = true
            // With no wrapper, handled is false and the page leaves.
            val wrapper = presenter.playerWrapper ?: return@run false
            AppHelper.logDebug("QT_LocalMediaPlayerWrapper", "onBackPress")
            val holder = wrapper.viewHolder
            if (holder != null) {
                val controller = holder.controllerView
                // Within the controller an open panel is closed first, else a visible recorderView
                // takes the press; only when neither applies does the press go on.
                val consumed = if (controller != null) {
                    if (controller.isPanelShowing) {
                        controller.hidePanel()
                        true
                    } else {
                        val panel = controller.recorderView
                        if (panel != null && panel.visibility == View.VISIBLE) {
                            panel.onBackPressed()
                            true
                        } else {
                            if (controller.isSwitchViewShown()) {
                                val event = AppHelper.getServiceConfig("play_next_preview")
                                val page = controller.pageKey
                                (event as AnalyticsEvent).put("page", page).put("act", "back")
                            }
                            false
                        }
                    }
                } else {
                    false
                }
                if (consumed) {
                    return@run true
                }
            }
            // The wrapper's handleBack result becomes handled and so decides whether onBackEvent
            // runs.
            wrapper.handleBack()
        }
        if (!handled) {
            onBackEvent(true)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before any view exists; the bitwise test is true only when the FLAG_SECURE bit is
        // set.
        hasSecureFlag =
            requireActivity().window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE == WindowManager.LayoutParams.FLAG_SECURE
        if (hasSecureFlag) {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    /**
     * The root view is always an AnimConstraintLayout: the inflated layout is returned as is if it
     * already is one, otherwise it is wrapped in a new one.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val data = inflater.inflate(layoutId(), container, false)
        return if (data is AnimConstraintLayout) {
            data
        } else {
            val animLayout = AnimConstraintLayout(requireContext())
            animLayout.addView(data)
            animLayout
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if (hasSecureFlag) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    override fun onDestroyView() {
        // The PlayerView is torn down before the base class handles view destruction.
        requireView().findViewById<PlayerView>(R.id.playerView).onDestroy()
        super.onDestroyView()
    }

    override fun onPause() {

        val playerView = requireView().findViewById<PlayerView>(R.id.playerView)
        if (playerView.presenter != null) {
            AppHelper.logDebug("QT_PlayerPresenter", "onPause")
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val playerView = requireView().findViewById<PlayerView>(R.id.playerView)
        // Cleared on each resume; only onBackPressed sets it again.
        VolumeState.backPressedFlag = false
        if (playerView.presenter != null) {
            AppHelper.logDebug("QT_PlayerPresenter", "onResume")
            val model = playerView.presenter!!.playlistController
            if (model == null) {
                AppHelper.logWarnWithThrowable(
                    "QT_PlayerPresenter",
                    "PlayerModel is null",
                    NullPointerException()
                )
            } else {
                val wrapper = playerView.presenter!!.playerWrapper
                if (wrapper != null) {
                    val owner = wrapper.viewHolder
                    if (owner != null) {
                        val controller = owner.controllerView
                        // Only a VideoControllerView controller gets its status bar mode set, 0
                        // while the controller is shown and 8 otherwise; the fade-out timer is
                        // reset only when it is shown.
                        if (controller != null && owner.controllerView is VideoControllerView) {
                            if (controller.isControllerShown) {
                                controller.resetFadeOutTimer()
                                setStatusBarMode(controller.context as Activity, 0)
                            } else {
                                setStatusBarMode(controller.context as Activity, 8)
                            }
                        }
                    }
                }
                // An open float window is closed on resume unless the playlist is in the middle of
                // a play mode switch.
                if (FloatPlayer.isFloatWindowShowing() && !model.playModeSwitching) {
                    playerView.presenter!!.exitFloatMode()
                }
                // errorHandled is cleared before handlePlayError, so the same deferred error is
                // not handled again on a later resume.
                if (playerView.presenter!!.errorHandled) {
                    playerView.presenter!!.errorHandled = false
                    playerView.presenter!!.handlePlayError()
                }
            }
        }
        // The guide is considered only in state 3; every way out of this block leaves state 6.
        if (!FloatingGuideState.isShown && !VolumeState.backPressedFlag && 3 == playerView.state) {
            val presenter = playerView.presenter
            if (presenter != null) {
                val context = playerView.context
                val playlist = presenter.playlistController
                if (playlist != null) {
                    // Missing currentParams counts as not resumable, which ends the method here.
                    val resumable = playlist.currentParams?.resumable ?: false
                    if (!resumable) {
                        playerView.state = 6
                        return
                    }
                }
                if (!FloatingGuideState.isShown && context is Activity) {
                    val enabled = isFloatingPlayEnabled()
                    val model = presenter.playlistController
                    // Every condition must hold: params present, no audio mode, no video switch,
                    // nothing loading, no A-B repeat when a playerView exists, floating play not
                    // already enabled, and params asking for the guide.
                    if (model != null && model.currentParams != null && !presenter.audioMode && !presenter.videoSwitchShown && !presenter.isLoadingPending && (presenter.playerView == null || !presenter.abRepeatEnabled) && !enabled && model.currentParams!!.showGuide) {
                        val count = PreferenceStore.getInt2("floting_dialog_count", 0)
                        var oldTime = 0L
                        try {
                            // A failed read leaves oldTime at 0, which always passes the time test
                            // below.
                            oldTime = PreferenceStore.preferences.getLong(
                                "floting_dialog_time",
                                0L
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Example: the gap is 48 × 3600 × 1000 = 172,800,000 ms, so with count 1
                        // and the last show 50 hours ago the dialog shows and count becomes 2; at
                        // 47 hours, or once count is 3, nothing shows.
                        val currentTime = System.currentTimeMillis()
                        // Show the floating play guide at most 3 times, at least 48 hours apart
                        if (currentTime - oldTime >= 48 * 60 * 60 * 1000L && count < 3) {
                            // Count and time are stored before the dialog opens, so a shown guide
                            // counts even if the user never answers it.
                            PreferenceStore.putInt2("floting_dialog_count", count + 1)
                            try {
                                PreferenceStore.preferences.edit()
                                    .putLong("floting_dialog_time", currentTime)
                                    .apply()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            val dialog = FloatingPlayGuideDialog(context, presenter)
                            // The dialog's result is passed straight to
                            // presenter.onAutoFloatResult.
                            dialog.setResultCallback { s ->

                                presenter.onAutoFloatResult(
                                    s
                                )
                            }
                            dialog.show()
                        }
                    }
                }
            }
        }
        playerView.state = 6
    }

    /**
     * Each start re-applies the translucent navigation flag and short-edge cutout mode before
     * super.onStart; the !! below throws if there is no host Activity.
     */
    override fun onStart() {
        val playerView = requireView().findViewById<PlayerView>(R.id.playerView)
        val context = playerView.context
        val activity = getHostActivity(context)
        if (activity != null) {
            if (!playerView.hasWindowFlag(activity, 134217728)) {
                getHostActivity(playerView.context)?.window?.addFlags(134217728)
            }
        }
        val activity1 = getHostActivity(playerView.context)!!
        if (Build.VERSION.SDK_INT >= 28) {
            val attributes = activity1.window.attributes
            attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            activity1.window.attributes = attributes
        }
        super.onStart()
    }

    override fun onStop() {
        // PlayerView.onStop runs before the base onStop.
        requireView().findViewById<PlayerView>(R.id.playerView).onStop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val playView = requireView().findViewById<PlayerView>(R.id.playerView)
        // Registers this fragment as the view's callback, which is how onBackEvent, onPlayerError
        // and onCastBackEvent are reached.
        playView.callback = this
    }

    override fun onCastBackEvent() {

    }


}
