/*
 * Hosts a video player inside a FrameLayout and links it to a PlayerPresenter, forwarding player
 * events to a PlayerCallback. The window state it changes (system UI flags, cutout mode,
 * brightness, orientation, keep-screen-on) is put back from the original* fields: onStop restores
 * system UI, cutout mode and keep-screen-on, and onDestroy restores orientation and brightness. It
 * takes volume keys through a window callback installed on attach and a music-stream broadcast
 * receiver, and updates the presenter's volume and mute state. Across process death it saves
 * window values, launch params and playlist position in SavedState. On restore it reads the video
 * list back from a serialized cache file before preparing playback again.
 */
package com.dorverel.transfer.feature.player.ui.publish

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.customview.view.AbsSavedState
import com.player.ui.R
import com.dorverel.transfer.feature.player.ui.FloatPlayer
import com.dorverel.transfer.feature.player.ui.ui.VideoPlayerService
import app.player.media.util.getHostActivity
import ext.app.lib.base.helper.media.shouldReleaseOnStop
import app.player.local.VideoInfo2
import app.player.callback.PlayerCallback
import app.player.controller.VideoControllerView
import player.service.LaunchOptions as PlayerUiParams
import player.cast.QueueHolder
import player.presenter.PlayerHost
import player.presenter.PlayerPresenter
import ext.app.lib.base.player.core.setting.data.PlayerSettings
import ext.app.lib.base.player.core.util.PlayerFlags
import app.volume.VolumeUtils
import app.analytics.AnalyticsEvent
import app.common.CommonEnv
import app.common.core.task.executor.TaskExecutor
import app.media.kit.library.player.util.LogUtils
import ext.app.lib.common.support.util.MediaCheck
import app.util.AppHelper
import common.helper.CommonUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.ObjectInputStream
import java.io.OptionalDataException
import java.io.StreamCorruptedException

class PlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), PlayerHost {

  companion object {
    private val TAG = PlayerView::class.java.simpleName
  }

  /**
   * Lifecycle marker: it starts at 0, onStop sets it to 2 and onDestroy sets it to 4.
   */
  var state = 0

  /** 调用{@link Activity#setRequestedOrientation(int)}接口 */
  var originalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

  /** 调用{@link View#setSystemUiVisibility(int)}接口 */
  var originalSystemUiVisibility = 0

  /** {@link WindowManager.LayoutParams#layoutInDisplayCutoutMode}接口 */
  var originalCutoutMode = 0

  /** 调用{@link WindowManager.LayoutParams#screenBrightness}接口 */
  var originalBrightness = 1f

  /**
   * When true, onStop leaves FLAG_TRANSLUCENT_NAVIGATION set, so a flag the window already had is
   * not cleared.
   */
  var hadTranslucentNavigation = false

  private lateinit var keyEventInterceptHelper: KeyEventInterceptHelper

  /**
   * Saved and restored as SavedState.mTag.
   */
  var sessionId: String? = null

  /**
   * Mutes or unmutes the player when the music stream volume changes.
   */
  var volumeReceiver: VolumeChangeReceiver? = null
  /**
   * Compared with the intent action in VolumeChangeReceiver; only broadcasts with this action are
   * handled.
   */
  val volumeChangedAction = "android.media.VOLUME_CHANGED_ACTION"
  private val volumeStreamExtra = "android.media.EXTRA_VOLUME_STREAM_TYPE"

  var callback: PlayerCallback? = null
  var presenter: PlayerPresenter? = null
  var data: PlayerUiParams? = null
    set(value) {
      field = value
      if (value != null) {
        val playerUiParamsImpl = value as PlayerUiParams.Params
        // 切换列表
        if (playerUiParamsImpl.switchList != null) {
          val queueHolder = QueueHolder.getInstance()
          val list = playerUiParamsImpl.switchList!!
          queueHolder.playlist.clear()
          queueHolder.playlist.addAll(list)
          playerUiParamsImpl.switchList = null
        }
      }
    }

  init {
    // Needed so the framework calls onSaveInstanceState and onRestoreInstanceState for this view.
    isSaveEnabled = true
    val view = LayoutInflater.from(context).inflate(R.layout.view_player, this, false)
    addView(view)
  }

  /**
   * Leaves the player screen: reports the switch, stops the presenter and restores the window state.
   */
  fun onStop(skipRelease: Boolean = false) {
    // The switch_outside event is reported only when neither PlayerSettings nor PlayerFlags is
    // active.
    if (!PlayerSettings.isActive && !PlayerFlags.isActive) {
      val event = AppHelper.getServiceConfig("play_action") as AnalyticsEvent
      event.addEvent("type", "video")
      event.addEvent("act", "switch_outside")
      event.report()
    }
    state = 2
    presenter?.run {
      AppHelper.logInfo("QT_PlayerPresenter", "onStop")
      // pendingSwitch: a switch keeps the player over this stop; backgroundRequested: the
      // controller switched to audio; castRequested: the settings dialog started a cast;
      // playModeSwitching: the player is moving to or from the float window (the presenter clears it).
      if (pendingSwitch && audioMode) {
        pendingResume = true
      }
      if (backgroundRequested && audioMode) {
        pendingResume = true
        backgroundRequested = false
      }
      val floatSwitching = playlistController?.playModeSwitching == true
      // Precedence makes this (pendingSwitch && !audioMode) || floatSwitching || castRequested. In
      // these cases the player is kept running, and only the one-shot flags are cleared.
      if (pendingSwitch && !audioMode || floatSwitching || castRequested) {
        pendingSwitch = false
        castRequested = false
      } else if (audioMode) {
        val presenterContext = context
        if (presenterContext == null) {
          AppHelper.logWarnWithThrowable("QT_PlayerPresenter", "mContext is null", NullPointerException())
        } else {
          // In audio mode, playback is handed to VideoPlayerService under the presenter's
          // sessionTag instead of being stopped.
          VideoPlayerService.startPlayer(presenterContext, sessionTag, true)
        }
      } else {
        if (shouldReleaseOnStop()) {
          val mediaPlayer = playerWrapper?.mediaPlayer
          // A full destroy happens only when shouldReleaseOnStop() is true, the player is
          // prepared, and the caller did not pass skipRelease.
          if (mediaPlayer != null && mediaPlayer.isPrepared() && !skipRelease) {
            performDestroy("normal")
          }
        }
        // Play mode 0 pauses in place. Progress is saved before the pause so the stored position
        // matches where playback stopped. The playlistController!! throws if a wrapper exists
        // without a controller.
        if (playerWrapper != null && playlistController!!.playMode == 0) {
          // saveProgress writes the live position and duration into videoInfo
          saveProgress()
          playerWrapper!!.pause()
          val wrapper = playerWrapper!!
          // For render types that need the surface workaround, the media player is also released
          // after the pause, not only paused.
          if (MediaCheck.needSurfaceWorkaround(wrapper.getRenderType())) {
            AppHelper.logInfo("QT_LocalMediaPlayerWrapper", "destroyForOutputSurfaceWorkaround")
            CommonUtils.onPlayerDestroy(wrapper.playConfig, wrapper.mediaPlayer, "normal")
            wrapper.mediaPlayer!!.release()
          }
        }
        val videoController = playerWrapper?.viewHolder?.controllerView
        if (videoController != null) {
          // Drops the controller's queued messages 1 and 2 so they don't run on a stopped player.
          videoController.uiHandler.removeMessages(1)
          videoController.uiHandler.removeMessages(2)
          if (videoController.isControllerShown) {
            videoController.hideController()
          }
        }
        afterStop()
      }
    }
    // Throws if the context has no host activity. The window restore below runs after every
    // presenter branch, and also when there is no presenter.
    val activity = context.getHostActivity()!!
    val decorView = activity.window.decorView
    decorView.systemUiVisibility = originalSystemUiVisibility
    AppHelper.logDebug(TAG, "OriginalSystemUiVisibility:$originalSystemUiVisibility")
    val attributes = activity.window.attributes
    // layoutInDisplayCutoutMode exists only from API 28 (P), so older devices skip it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      attributes.layoutInDisplayCutoutMode = originalCutoutMode
    }
    // Window attributes take effect only when the modified copy is assigned back.
    activity.window.attributes = attributes
    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    if (!hadTranslucentNavigation) {
      activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }
  }

  /**
   * Restores orientation and brightness, destroys the presenter and removes the player views.
   */
  fun onDestroy(forceRelease: Boolean = false) {
    val activity = context.getHostActivity()!!
    // Orientation and brightness are restored here, not in onStop, so they last until the view is
    // destroyed.
    activity.requestedOrientation = originalOrientation
    val attributes = activity.window.attributes
    attributes.screenBrightness = originalBrightness
    activity.window.attributes = attributes
    state = 4
    presenter?.onFullScreenResourceRelease(false, forceRelease)
    val receiver = volumeReceiver
    // Unregisters at most once: the field is set to null afterwards, so a second onDestroy skips
    // it.
    if (receiver != null) {
      context.unregisterReceiver(receiver)
      volumeReceiver = null
    }
    // Removes the layout inflated in init.
    removeAllViews()
  }

  fun hasWindowFlag(activity: Activity, flag: Int): Boolean {
    val window = activity.window
    return (window.attributes.flags and flag) == flag
  }

  override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
    if (event != null) {
      // Only key-down events are handled. Volume keys compute the target level as the current
      // level plus or minus one, with -1 meaning no volume key.
      if (event.action == KeyEvent.ACTION_DOWN) {
        val code = event.keyCode
        var newVolume = -1
        when (code) {
          KeyEvent.KEYCODE_VOLUME_UP -> {
            newVolume = VolumeUtils.getVolume() + 1
          }
          KeyEvent.KEYCODE_VOLUME_DOWN -> {
            newVolume = VolumeUtils.getVolume() - 1
          }
        }

        // At volume 0, volume-down gives -1 and is passed on to super like any other key.
        if (newVolume != -1) {
          presenter?.run {
            val report = AppHelper.getServiceConfig("play_action") as AnalyticsEvent
            report.addEvent("type", "video")
            report.addEvent("from", if (audioMode) "audio_play" else "video_play")
            report.addEvent("act", "SysVol")
            report.report()
            val wrapper = playerWrapper
            if (wrapper != null) {
              // The new stream level is turned into a percent and shown on the controller before
              // the system volume is set.
              val speed = VolumeUtils.streamVolumeToPercent(newVolume)
              // the volume as a percent: setSpeed is the touch view's volume call
              wrapper.controlCallback.setSpeed(speed.toFloat())
            }
            VolumeUtils.setVolume(newVolume, if (audioMode) "audio_play" else "video_play")
          }
          // A volume key never reaches super. The event counts as handled only when isSafeVolume
          // is false for the new level; otherwise this returns false.
          return !VolumeUtils.isSafeVolume(newVolume)
        }
      }
    }

    return super.dispatchKeyEvent(event)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    context.getHostActivity()?.window?.let {
      // The helper wraps the window's callback and sends key events to dispatchKeyEvent, so volume
      // keys reach this view even when it lacks focus. No helper is created if there is no host
      // activity.
      keyEventInterceptHelper = KeyEventInterceptHelper(it) { event -> dispatchKeyEvent(event) }
      // Route the window's key events through the intercepting callback
      keyEventInterceptHelper.window.callback = keyEventInterceptHelper.interceptCallback
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Puts back the window's original callback and drops the listener, so the window no longer
    // calls into this view. This needs onAttachedToWindow to have set up the helper first.
    keyEventInterceptHelper.window.callback = keyEventInterceptHelper.originalCallback
    keyEventInterceptHelper.keyEventListener = null
  }

  override fun onConfigurationChanged(newConfig: Configuration?) {
    super.onConfigurationChanged(newConfig)
    presenter?.run {
      AppHelper.logInfo("QT_PlayerPresenter", "onOrientationChanged isOrientationAdapter=$orientationState")
      // orientationState 1 asks for the player to be set up again after rotation: full screen
      // re-enters full mode, and otherwise startPlayer is posted to run after this callback. The
      // state is then reset to 0, so only one configuration change acts on it.
      if (orientationState == 1) {
        // if fullScreen we use reEnterFullMode
        if (isFullScreen) {
          reEnterFullMode()
        } else {
          Handler().post { startPlayer() }
        }
      }
      orientationState = 0
      val wrapper = playerWrapper
      if (wrapper != null) {
        AppHelper.logInfo("QT_LocalMediaPlayerWrapper", "onOrientationChanged")
        if (wrapper.mediaPlayer != null) {
          LogUtils.info("QT_MediaPlayerManager", "onOrientationChanged")
        }
        val videoController = wrapper.viewHolder?.controllerView
        if (videoController != null) {
          AppHelper.logInfo(VideoControllerView.TAG, "onOrientationChanged")
          // relays the pure-audio screen and the orientation button for the new orientation
          videoController.updateOrientation()
          val contentView = videoController.view
          if (contentView != null) {
            val rotation = (videoController.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
              .defaultDisplay.rotation
            // Everything below runs only when the display rotation really changed, for example
            // from 0 to 1, and not for other configuration changes.
            if (videoController.rotation != rotation) {
              videoController.rotation = rotation
              if (videoController.isControllerShown) {
                // A controller that was showing is shown again after 100 ms, once the new layout
                // is in place.
                contentView.postDelayed({ videoController.showController() }, 100L)
              }
              // Only rotations not triggered by the player itself (the orientation button) are reported
              if (!videoController.orientationToggled) {
                val report = AppHelper.getServiceConfig("play_action") as AnalyticsEvent
                report.addEvent("act", "auto_rotate")
                report.report()
              }
              // Reset so that the next rotation counts as automatic unless the button sets the
              // flag again.
              videoController.orientationToggled = false
              val adComingView = videoController.adComingView
              if (adComingView != null && adComingView.visibility == View.VISIBLE) {
                // A visible ad view gets fresh layout params that fit the new orientation.
                adComingView.layoutParams = adComingView.createLayoutParams()
                adComingView.requestLayout()
              }
            }
          }
        }
      }
    }
  }

  override fun onRestoreInstanceState(state: Parcelable?) {
    // The state must be a SavedState written by onSaveInstanceState; any other Parcelable makes
    // the cast throw.
    val saved = state as SavedState
    originalOrientation = saved.mOriginalOrientation
    originalSystemUiVisibility = saved.mOriginalSystemUiVisibility
    originalBrightness = saved.mOriginalBrightness
    originalCutoutMode = saved.mOriginalLayoutInDisplayCutoutMode
    // Goes through the data setter, so a saved switchList is moved into QueueHolder again.
    this.data = saved.mPlayerUiParamsImpl
    sessionId = saved.mTag

    presenter?.run {
      val context = this@PlayerView.context
      AppHelper.logInfo("QT_PlayerPresenter", "onRestoreInstanceState")
      val playListController = playlistController
      if (playListController != null) {
        val cacheDir = CommonEnv.getContext().externalCacheDir
        // The video list is not part of SavedState. It is read from the Java-serialized
        // "videolist" file in the external cache directory.
        val f = File(cacheDir, "videolist")
        var videoList: List<VideoInfo2>? = null

        try {
          videoList = FileInputStream(f).use { fis ->
            ObjectInputStream(fis).use { ois ->
              ois.readObject() as List<VideoInfo2>?
            }
          }
        } catch (e: StreamCorruptedException) {
          e.printStackTrace()
          videoList = null
        } catch (e: OptionalDataException) {
          e.printStackTrace()
          videoList = null
        } catch (e: FileNotFoundException) {
          e.printStackTrace()
          videoList = null
        } catch (e: IOException) {
          e.printStackTrace()
          videoList = null
        } catch (e: ClassNotFoundException) {
          e.printStackTrace()
          videoList = null
        }

        // Any read failure leaves videoList null. The host is then asked to leave the player
        // through onBackEvent(false) instead of restoring playback.
        if (videoList == null) {
          this@PlayerView.onBackEvent(false)
        } else {
          // The index is set before the list, and getCurrentVideo reads both to pick the video to
          // restore.
          playListController.currentIndex = saved.mCurrentPlayingPosition
          playListController.videoList = videoList.toMutableList()
          videoInfo = playListController.getCurrentVideo()
          audioMode = saved.mVideoToAudio

          if (audioMode) {
            audioMode = false
          }
          // While the float window is showing, the player is not prepared here. restoreState marks
          // the preparation as a restore.
          if (!FloatPlayer.isFloatWindowShowing()) {
            restoreState = true
            preparePlayerInfo(context, this@PlayerView, playListController.getCurrentVideo())
          }
        }
      }
    }
    // The superclass gets its own nested state, not the wrapper.
    super.onRestoreInstanceState(saved.superState)
  }

  override fun onSaveInstanceState(): Parcelable? {
    // If the superclass gives no state, null is returned and nothing is saved.
    val parcelable = super.onSaveInstanceState()
    parcelable?.let {
      val state = SavedState(it)
      state.mOriginalOrientation = originalOrientation
      state.mOriginalSystemUiVisibility = originalSystemUiVisibility
      state.mOriginalBrightness = originalBrightness
      state.mOriginalLayoutInDisplayCutoutMode = originalCutoutMode
      state.mPlayerUiParamsImpl = data as PlayerUiParams.Params?
      state.mTag = sessionId
      presenter?.run {
        AppHelper.logInfo("QT_PlayerPresenter", "onSaveInstanceState")
        val playListController = playlistController
        if (playListController != null) {
          // The presenter's delayedTask is made once and reused, then handed to TaskExecutor on
          // every save.
          if (delayedTask == null) {
            delayedTask = ProgressRunnable(this)
          }
          TaskExecutor.execute(delayedTask!!)

          // Playlist position, current video and audio mode are saved only when the presenter has
          // a playlist controller; otherwise they keep their defaults.
          state.mCurrentPlayingPosition = playListController.currentIndex
          state.mVideoInfo = videoInfo
          state.mVideoToAudio = audioMode
        }
      }

      return state
    }
    return null
  }

  override fun onPrepared() {}

  /**
   * Keep-screen-on is set while playing and cleared on pause; onStop clears it too.
   */
  override fun onPlayStart() {
    callback?.onPlayStart()
    context.getHostActivity()!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }

  override fun onPause2() {
    callback?.onPause2()
    context.getHostActivity()!!.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }

  override fun onPlayComplete() {
    callback?.onPlayComplete()
  }

  override fun getPlayerViewContainer(): FrameLayout {
    // The host's container is this view itself.
    return this
  }

  override fun onCastBackEvent() {
    callback?.onCastBackEvent()
  }

  override fun onBackEvent(isInterruptPlayer: Boolean) {
    callback?.onBackEvent(isInterruptPlayer)
  }

  /**
   * Mutes the presenter when the music stream reaches 0 and unmutes it at any other level. Other
   * streams and actions are ignored, and unregistering happens in onDestroy.
   */
  inner class VolumeChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      if (intent != null && context != null && volumeChangedAction == intent.action) {
        val streamType = intent.getIntExtra(volumeStreamExtra, -1)
        if (streamType == AudioManager.STREAM_MUSIC) {
          val audioManager =
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
          val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

          if (volume == 0) {
            presenter?.setMute(true, "")
          } else {
            presenter?.setMute(false, "")
          }
        }
      }
    }
  }

  /**
   * Holds the view's saved values. Field order in the parcel constructor must match writeToParcel
   * exactly, so any field added to one must be added to the other at the same position.
   */
  class SavedState : AbsSavedState {

    var mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    var mOriginalSystemUiVisibility: Int = 0
    var mOriginalBrightness = 0f
    var mOriginalLayoutInDisplayCutoutMode: Int = 0
    var mCurrentPlayingPosition: Int = 0
    var mVideoInfo: VideoInfo2? = null
    var mPlayerUiParamsImpl: PlayerUiParams.Params? = null
    var mVideoToAudio: Boolean = false
    var mTag: String? = null

    @JvmOverloads
    constructor(parcel: Parcel, classLoader: ClassLoader? = null) : super(parcel, classLoader) {
      mOriginalOrientation = parcel.readInt()
      mOriginalSystemUiVisibility = parcel.readInt()
      mOriginalBrightness = parcel.readFloat()
      mOriginalLayoutInDisplayCutoutMode = parcel.readInt()
      mCurrentPlayingPosition = parcel.readInt()
      // VideoInfo2 and PlayerUiParams.Params are written as Serializable, so both types must stay
      // serializable for the parcel to round-trip.
      mVideoInfo = parcel.readSerializable() as VideoInfo2?
      mPlayerUiParamsImpl = parcel.readSerializable() as PlayerUiParams.Params?
      mVideoToAudio = parcel.readByte() != 0.toByte()
      mTag = parcel.readString()
    }

    constructor(superState: Parcelable) : super(superState)

    override fun writeToParcel(out: Parcel, flags: Int) {
      super.writeToParcel(out, flags)
      out.writeInt(mOriginalOrientation)
      out.writeInt(mOriginalSystemUiVisibility)
      out.writeFloat(mOriginalBrightness)
      out.writeInt(mOriginalLayoutInDisplayCutoutMode)
      out.writeInt(mCurrentPlayingPosition)
      out.writeSerializable(mVideoInfo)
      out.writeSerializable(mPlayerUiParamsImpl)
      out.writeByte((if (mVideoToAudio) 1 else 0).toByte())
      out.writeString(mTag)
    }

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.ClassLoaderCreator<SavedState> {
        override fun createFromParcel(source: Parcel, loader: ClassLoader): SavedState {
          return SavedState(source, loader)
        }

        override fun createFromParcel(source: Parcel): SavedState {
          return SavedState(source, null)
        }

        override fun newArray(size: Int): Array<SavedState?> {
          return arrayOfNulls(size)
        }
      }
    }
  }

  override fun onMediaInfoBufferingStart() {
    callback?.onMediaInfoBufferingStart()
  }

  override fun onMediaInfoBufferingEnd() {
    callback?.onMediaInfoBufferingEnd()
  }

  override fun onPlayerError() {
    callback?.onPlayerError()
  }

}
