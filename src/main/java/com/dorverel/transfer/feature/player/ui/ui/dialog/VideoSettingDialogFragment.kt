/*
 * Builds a player settings dialog whose grid of actions, night and mirror switches, brightness
 * bar, decoder radio group and sleep timer row all act on the PlayerPresenter found by the session
 * tag in the fragment's arguments. initView seeds the controls from the presenter, registers the
 * fragment as the presenter's SettingsListener and calls initSettingItem, which rebuilds the item
 * list and wires the remaining rows; onDismiss unregisters it again. The presenter calls back
 * through onLoopModeChange, onFavoriteStateChange, onCurrentCore and onUpdateSettingInfo, and the
 * property setters push those values into VideoSettingAdapter and redraw it. Actions the dialog
 * does not carry out itself go to the host through VideoSettingListener, and most toggles also
 * send a play_action analytics event.
 */
package com.dorverel.transfer.feature.player.ui.ui.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.player.ui.R
import com.dorverel.transfer.feature.player.base.R as BaseR
import com.dorverel.transfer.feature.player.base.dialog.BaseMenuDialogFragment
import com.dorverel.transfer.feature.player.base.sleep.SleepCustomDialogFragment
import com.dorverel.transfer.feature.player.ui.ui.adapter.VideoSettingAdapter
import com.dorverel.transfer.feature.player.ui.ui.adapter.VideoSettingAdapter.VideoSettingItem
import com.dorverel.transfer.feature.player.ui.ui.fragment.CastDeviceListFragment
import com.dorverel.transfer.feature.tvcast.CastDeviceController
import app.volume.BrightnessUtils
import app.player.controller.VideoControllerView
import player.presenter.PlayerPresenter
import player.presenter.PlaybackController
import player.presenter.SettingsListener
import player.cast.CastDialogHolder
import player.cast.HelpClickListener
import player.cast.FavoriteService
import player.cast.PlayerService
import e.a.a.a.a.c.sleeptimer.SleepTimer
import e.a.a.a.a.c.util.DrawableFactory
import e.a.a.a.a.c.util.ToastUtils
import app.analytics.AnalyticsEvent
import app.analytics.helper.AnalyticsHelper
import app.common.CommonEnv
import app.service.ServiceLocator as ServiceManager
import app.service.ServiceLocator
import app.player.media.util.MediaUtilsKt.getAppCompatActivity
import app.player.media.util.getScreenWidth
import app.player.media.util.dpToPxInt
import app.player.media.util.isContentUriVideo
import app.player.media.util.MediaUtilsKt.setBooleanSetting
import app.player.media.util.showFragment
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode.NONE

/**
 * [Player] Dialog fragment containing video setting.
 */
class VideoSettingDialogFragment : BaseMenuDialogFragment(), SettingsListener, View.OnClickListener {

  /**
   * Implemented by the host; onItemClick receives the clicked grid cell after its id has been
   * replaced with a player action id such as R.id.player_share, so the host can branch on view.id.
   */
  interface VideoSettingListener {
    fun onItemClick(view: View)
    fun onAudioTrackClick(view: View)
    fun onSleepTimerChanged()
  }

  /**
   * Nullable, so every forward to the host does nothing until the host assigns it.
   */
  var videoSettingListener: VideoSettingListener? = null
  /**
   * The same list instance is handed to VideoSettingAdapter, so initSettingItem clears and refills
   * it in place instead of replacing it.
   */
  private var mSettingItems = mutableListOf<VideoSettingItem>()
  private var mAdapter: VideoSettingAdapter? = null
  /**
   * Recreated on every initSettingItem call; the click listener matches against their titles with
   * !!, so they must be set before any item click arrives.
   */
  private var mAudioTrack: VideoSettingItem? = null
  private var mAbRepeat: VideoSettingItem? = null
  private var mCut: VideoSettingItem? = null
  private var mScreenShot: VideoSettingItem? = null

  /**
   * These flags are public, but initSettingItem overwrites them from PlayerService on every
   * rebuild, so values a caller assigns before that call do not survive.
   */
  var showEqualizer = true
  var showABRepeat = true
  var showCut = true
  var showSleepTimer = true
  var showShare = true
  var showCast = true
  var showFavorite = false
  var isShowVideoDecoder = true
  private var sleepDialog: SleepCustomDialogFragment? = null

  /**
   * Read from the arguments written by newInstance, falling back to an empty tag; lazy(NONE) skips
   * synchronisation, so both values must be first read on the main thread.
   */
  private val sessionTag by lazy(NONE) { requireArguments().getString("session_tag", "") }
  private val mPlayerPresenter by lazy(NONE) { PlayerPresenter.getPresenter(sessionTag) }
  /**
   * Copied into the adapter in initView and replaced whenever onCurrentCore reports a new player
   * type.
   */
  var currentPlayerType: Int = 1004

  override fun getLayoutId(): Int {
    return R.layout.player_dialog_video_setting
  }

  override fun initView(savedInstanceState: Bundle?) {
    // Without video info nothing is set up: mAdapter stays null and the listener is not
    // registered, so later setters reach only null-safe adapter calls.
    if (mPlayerPresenter.videoInfo == null) {
      dismissAllowingStateLoss()
      return
    }
    // Registered here and cleared in onDismiss, so the presenter calls back only while this dialog
    // is showing.
    mPlayerPresenter.settingListener = this
    // mAdapter is still null at this point, so the setter only stores the value; it reaches the
    // adapter a few lines below.
    loopMode = mPlayerPresenter.playerState
    requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null

    requireView().findViewById<SwitchCompat>(R.id.switchNightMode).isChecked =
      mPlayerPresenter.nightMode
    // The new value comes from negating the presenter's flag, not from the listener's checked
    // argument; the switch was seeded from that same flag just above.
    requireView().findViewById<SwitchCompat>(R.id.switchNightMode)
      .setOnCheckedChangeListener { _, _ ->
        val context = mPlayerPresenter.context ?: return@setOnCheckedChangeListener
        val isNightMode = !mPlayerPresenter.nightMode
        mPlayerPresenter.nightMode = isNightMode
        val tip = if (isNightMode) {
          context.getString(R.string.video_tip_night_mode)
        } else {
          context.getString(R.string.video_normal_mode)
        }
        ToastUtils.showToast(tip)
        // The night overlay lives in the controller's root view, so it is shown or hidden there;
        // with no player view only the flag and the toast change.
        val playerView = mPlayerPresenter.playerView
        if (playerView != null) {
          val controllerRoot = (playerView as VideoControllerView).rootView
          val view = controllerRoot.findViewById<View>(R.id.viewNightMode)
          view.visibility = if (mPlayerPresenter.nightMode) View.VISIBLE else View.GONE
        }
        // Each analytics event is fetched fresh from ServiceManager by its config key, cast to
        // AnalyticsEvent, filled and sent.
        val analyticsEvent = ServiceManager.getServiceConfig("play_action") as AnalyticsEvent
        analyticsEvent.put("type", "video")
        analyticsEvent.put("from", mPlayerPresenter.getPlayFrom())
        analyticsEvent.put("act", "night_mode")
        analyticsEvent.put("state", if (isNightMode) "1" else "0")
        analyticsEvent.send()
      }

    // Despite its name this holds the grid's column count.
    val widthPix: Int
    val edgePix = requireContext().dpToPxInt(16f)
    val padPix = requireContext().dpToPxInt(10f)
    // Denser screens get four columns and 16dp padding, the rest three columns and 10dp; for
    // example density 2.0 gives a 4-column grid and density 1.5 gives 3.
    if (resources.displayMetrics.density > 1.5) {
      widthPix = 4
      requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, widthPix)
      requireView().findViewById<RecyclerView>(R.id.recyclerView).setPadding(edgePix, edgePix, edgePix, edgePix)
    } else {
      widthPix = 3
      requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(requireContext(), widthPix)
      requireView().findViewById<RecyclerView>(R.id.recyclerView).setPadding(padPix, padPix, padPix, padPix)
    }
    // The adapter must exist before initSettingItem runs, because that method attaches its click
    // listener through mAdapter!!.
    mAdapter = VideoSettingAdapter(mSettingItems)
    requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter!!
    mAdapter!!.isFavorite = mPlayerPresenter.videoInfo.favorite
    mAdapter!!.loopMode = loopMode
    mAdapter!!.currentPlayerType = currentPlayerType
    initSettingItem()
    updateOrientation()

    // Init the brightness seek bar.
    requireView().findViewById<SeekBar>(R.id.pbBrightness).max = BrightnessUtils.getMaxBrightness()
    requireView().findViewById<SeekBar>(R.id.pbBrightness).progress = mPlayerPresenter.brightness

    val checkedColor = ContextCompat.getColor(requireContext(), R.color.player_ui_colorPrimary)
    // The first matching state set wins, so the checked entry must come before the empty set,
    // which matches every state; checked buttons use the primary colour, the rest white.
    requireView().findViewById<RadioButton>(R.id.rbHW).setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(checkedColor, Color.WHITE)))
    requireView().findViewById<RadioButton>(R.id.rbSW).setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(checkedColor, Color.WHITE)))

    requireView().findViewById<SeekBar>(R.id.pbBrightness).progressDrawable = DrawableFactory.createProgressDrawable(
      Color.parseColor("#DDDDDD"),
      0, 0,
      0,
      ContextCompat.getColor(requireContext(), R.color.player_ui_colorAccent),
      0
    )
  }

  /**
   * Portrait fills the width. Landscape takes half the screen width, plus dpToPxInt(20f) on
   * screens with density 1.5 or less; a 1280-pixel-wide landscape screen gives 640 plus that
   * offset.
   */
  override fun getWidth(): Int {
    return if (isPortrait()) {
      ViewGroup.LayoutParams.MATCH_PARENT
    } else {
      if (requireContext().resources.displayMetrics.density <= 1.5) {
        (requireContext().getScreenWidth() / 2) + requireContext().dpToPxInt(20f)
      } else {
        requireContext().getScreenWidth() / 2
      }
    }
  }

  /**
   * Portrait sizes to its content while landscape fills the height, so in landscape the dialog
   * forms a full-height side panel.
   */
  override fun getHeight(): Int {
    return if (isPortrait()) {
      ViewGroup.LayoutParams.WRAP_CONTENT
    } else {
      ViewGroup.LayoutParams.MATCH_PARENT
    }
  }

  override fun initEvent() {
    requireView().findViewById<SeekBar>(R.id.pbBrightness).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

      // fromUser is ignored, so programmatic progress changes also reach setBrightness.
      override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        mPlayerPresenter.setBrightness(progress)
      }

      override fun onStartTrackingTouch(seekBar: SeekBar) {}

      override fun onStopTrackingTouch(seekBar: SeekBar) {}
    })
  }

  /**
   * Rebuilds the item list; assigning isFavorite afterwards triggers notifyDataSetChanged through
   * its setter, which redraws the rebuilt list.
   */
  override fun onUpdateSettingInfo(
    isFavorite: Boolean,
    loopMode: Int,
    showAudioTrackSelect: Boolean,
    showRepeat: Boolean,
  ) {
    initSettingItem()
    this.isFavorite = isFavorite
  }

  override fun onLoopModeChange(loopMode: Int) {
    this.loopMode = loopMode
  }

  override fun onFavoriteStateChange(isFav: Boolean) {
    this.isFavorite = isFav
  }

  /**
   * Stores the type for later adapter creation and refreshes the live adapter, if any, in one
   * pass.
   */
  override fun onCurrentCore(playerType: Int) {
    currentPlayerType = playerType
    mAdapter?.currentPlayerType = playerType
    mAdapter?.notifyDataSetChanged()
  }

  /**
   * Each assignment forwards the value to the adapter and redraws every cell; before initView
   * creates mAdapter the value is only stored.
   */
  var isFavorite: Boolean = false
    set(isFavorite) {
      field = isFavorite
      mAdapter?.isFavorite = isFavorite
      mAdapter?.notifyDataSetChanged()
    }

  /**
   * Same pattern as isFavorite: stores the value, forwards it to the adapter when present and
   * redraws all cells.
   */
  var loopMode: Int = 0
    set(loopMode) {
      field = loopMode
      mAdapter?.loopMode = loopMode
      mAdapter?.notifyDataSetChanged()
    }

  @SuppressLint("ResourceAsColor")
  private fun initSettingItem() {
    mSettingItems.clear()
    val loopModeItem = VideoSettingItem(R.drawable.video_ic_loop_none, requireContext().getString(R.string.video_setting_loop))
    val favoriteItem = VideoSettingItem(R.drawable.video_ic_movie_uncollection, requireContext().getString(R.string.video_setting_favorite))

    mAudioTrack = VideoSettingItem(R.drawable.video_ic_audio_track, requireContext().getString(R.string.video_setting_audio_track))
    mAbRepeat = VideoSettingItem(R.drawable.video_ic_ab, requireContext().getString(R.string.video_setting_ab_repeat))
    mCut = VideoSettingItem(R.drawable.video_ic_recorder, requireContext().getString(R.string.video_setting_cut))
    mScreenShot = VideoSettingItem(R.drawable.video_ic_screenshot, requireContext().getString(R.string.video_setting_screenshot))
    val shareItem = VideoSettingItem(R.drawable.video_ic_share, requireContext().getString(R.string.video_setting_share))
    val castItem = VideoSettingItem(R.drawable.video_ic_setting_cast, requireContext().getString(R.string.video_setting_cast))
    val tutorialsItem = VideoSettingItem(R.drawable.video_ic_tutorials, requireContext().getString(R.string.video_setting_tutorials))
    // Clicks are routed by the title at the clicked position, so the chosen branch depends on the
    // item titles being distinct; a click on position 0 reads the loop item's title and switches
    // the loop mode.
    mAdapter!!.setOnItemClickListener { adapter, view, position ->
      val title = mSettingItems[position].title
      when (title) {
        loopModeItem.title -> {
          mPlayerPresenter.switchLoopMode("play_mode")
        }
        favoriteItem.title -> {
          // Toggle the favorite state of the video.
          val presenter = mPlayerPresenter
          val favoriteService = ServiceManager.getService(FavoriteService::class.java)
          if (favoriteService != null) {
            val videoInfo = presenter.videoInfo
            if (videoInfo != null) {
              // The flag is flipped and reported even when playerWrapper is null; position,
              // duration fill-in, saving and the listener callback happen only when a wrapper
              // exists.
              videoInfo.favorite = !videoInfo.favorite
              val act = if (videoInfo.favorite) "add_favorites" else "remove_favorites"
              val analyticsEvent = ServiceManager.getServiceConfig("play_action") as AnalyticsEvent
              analyticsEvent.put("type", "video")
              analyticsEvent.put("from", presenter.getPlayFrom())
              analyticsEvent.put("act", act)
              analyticsEvent.send()
              val playerWrapper = presenter.playerWrapper
              if (playerWrapper != null) {
                videoInfo.position = playerWrapper.currentPosition
                // A zero or negative duration is filled from the player so the saved entry carries
                // one.
                if (videoInfo.duration <= 0L) {
                  videoInfo.duration = playerWrapper.duration
                }
                favoriteService.updateFavorite(presenter.sessionTag, videoInfo.favorite, videoInfo)
                // settingListener is normally this fragment, so this leads to
                // onFavoriteStateChange and the isFavorite setter, which refreshes the grid.
                presenter.settingListener?.onFavoriteStateChange(videoInfo.favorite)
              }
            }
          }
        }
        mAudioTrack!!.title -> {
          videoSettingListener?.onAudioTrackClick(view)
        }
        mAbRepeat!!.title -> {
          // Swapping the id lets the host tell the actions apart; cut, screenshot, share and
          // tutorials use the same pattern.
          view.id = R.id.player_ab_repeat
          videoSettingListener?.onItemClick(view)
        }
        mCut!!.title -> {
          // A cut request is ignored while recording is in progress; the early return also skips
          // notifyItemChanged.
          if ((mPlayerPresenter.playerView as VideoControllerView?)?.isRecording == true) {
            return@setOnItemClickListener
          }
          setBooleanSetting("click_cut", true)
          view.id = R.id.player_recorder
          videoSettingListener?.onItemClick(view)
        }
        mScreenShot!!.title -> {
          view.id = R.id.player_screenshot
          videoSettingListener?.onItemClick(view)
        }
        shareItem.title -> {
          view.id = R.id.player_share
          videoSettingListener?.onItemClick(view)
        }
        castItem.title -> {
          // 检查视频播放列表是否存在
          val videoList = mPlayerPresenter.playlistController?.videoList ?: return@setOnItemClickListener
          // 获取当前播放视频的索引
          val index = mPlayerPresenter.playlistController?.currentIndex ?: 0
          // Cast event
          val playEvent = ServiceManager.getServiceConfig("play_action") as AnalyticsEvent
          playEvent.put("type", "video")
          playEvent.put("from", mPlayerPresenter.getPlayFrom())
          playEvent.put("act", "cast")
          playEvent.send()
          // Set before any dialog is shown, and set even when no activity can be found.
          mPlayerPresenter.castRequested = true
          val playbackController = CastDialogHolder.getInstance()
          // 获取上下文
          val context = requireContext()
          // 将上下文转换为AppCompatActivity
          val activity = getAppCompatActivity(context)
          if (activity != null) {
            // When isCastEnable returns true, the device list opens with the playlist and current
            // index; otherwise an alert offers a help button whose HelpClickListener gets the same
            // playlist data.
            val isConnected = CastDeviceController.get().isCastEnable()
            if (isConnected) {
              val supportFragmentManager: FragmentManager = activity.supportFragmentManager
              // Cast event
              AnalyticsHelper.addParams(
                ServiceManager.getServiceConfig("cast_action") as AnalyticsEvent,
                "from", "video_play", "act", "click"
              )
              // 创建 CastDeviceListFragment 实例，并设置其参数
              val fragment = CastDeviceListFragment().apply {
                val bundle = Bundle().apply {
                  putString("FROM", "video_play")
                }
                arguments = bundle
                setData(videoList, index)
              }
              // 显示 CastDeviceListFragment
              fragment.show(supportFragmentManager, "CastDeviceListFragment")
            } else {
              AlertDialog.Builder(context)
                .setMessage(R.string.tv_cast_device_wifi_disconnect)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(
                  R.string.tv_cast_device_list_help,
                  HelpClickListener(
                    activity,
                    playbackController,
                    videoList,
                    index,
                    "video_play",
                    context
                  )
                )
                .show()
            }
          }
          // Close the video setting dialog
          dismiss()
        }
        tutorialsItem.title -> {
          view.id = R.id.tutorials
          videoSettingListener?.onItemClick(view)
        }
      }
      // Runs after every branch that does not return early, redrawing the clicked cell, such as
      // the loop cell after switchLoopMode.
      adapter.notifyItemChanged(position)
    }
    val playerService = ServiceLocator.get(PlayerService::class.java)
    // Favorite, cut, share and cast are also hidden for videos that isContentUriVideo flags; a
    // missing PlayerService counts as every feature enabled.
    showFavorite = (playerService?.isFavoriteEnabled() ?: true) && !isContentUriVideo(mPlayerPresenter.videoInfo)
    showEqualizer = playerService?.isEqualizerEnabled() ?: true
    showABRepeat = playerService?.isAbRepeatEnabled() ?: true
    showCut = (playerService?.isCutEnabled() ?: true) && !isContentUriVideo(mPlayerPresenter.videoInfo)
    showSleepTimer = playerService?.isSleepTimerEnabled() ?: true
    showShare = (playerService?.isShareEnabled() ?: true) && !isContentUriVideo(mPlayerPresenter.videoInfo)
    showCast = (playerService?.isCastEnabled() ?: true) && !isContentUriVideo(mPlayerPresenter.videoInfo)
    isShowVideoDecoder = playerService?.isDecoderEnabled() ?: true
    // A/B repeat and cut need a positive duration, so a zero duration hides both.
    val validCut = mPlayerPresenter.videoInfo != null && mPlayerPresenter.videoInfo.duration > 0
    // Add order is display order. For example, a YouTube video that is not live, with every switch
    // on, shows loop, favorite, share and tutorials, because cast and the whole non-YouTube block
    // are skipped.
    mSettingItems.add(loopModeItem)

    if (showCast && !mPlayerPresenter.audioMode && !mPlayerPresenter.isYoutubeVideo) {
      mSettingItems.add(castItem)
    }

    if (showFavorite && !mPlayerPresenter.isLiveStream) {
      mSettingItems.add(favoriteItem)
    }
    if (!mPlayerPresenter.isYoutubeVideo) {
      if (!mPlayerPresenter.audioMode && !mPlayerPresenter.isLiveStream && validCut) {
        if (showABRepeat) {
          mSettingItems.add(mAbRepeat!!)
        }
        if (showCut) {
          mSettingItems.add(mCut!!)
        }
      }
      mSettingItems.add(mAudioTrack!!)

      if (!mPlayerPresenter.audioMode) {
        mSettingItems.add(mScreenShot!!)
      }
    }

    if (showShare) {
      mSettingItems.add(shareItem)
    }
    mSettingItems.add(tutorialsItem)

    // Uses the non-short-circuit and, so all three operands are evaluated; the decoder row appears
    // only for a non-audio, non-YouTube video.
    if (isShowVideoDecoder and !mPlayerPresenter.audioMode and !mPlayerPresenter.isYoutubeVideo) {
      requireView().findViewById<LinearLayout>(R.id.llDecoder).visibility = View.VISIBLE

      // Decoder mode: 2 is hardware, 1 is software.
      val playbackController = PlaybackController.instance
      val currentInfo = playbackController.videoInfo
      val decoderService = if (currentInfo != null && currentInfo.decoderType == 0) {
        ServiceLocator.get(PlayerService::class.java)
      } else {
        null
      }
      // Only when the current info has decoderType 0 and a PlayerService exists does isEnabled
      // choose the mode, giving 2 if enabled and 1 if not; otherwise decoderType is used, or 2
      // when there is no info. decoderType 1 gives mode 1 and checks rbSW.
      val mode = if (decoderService != null) {
        if (decoderService.isEnabled()) 2 else 1
      } else {
        playbackController.videoInfo?.decoderType ?: 2
      }
      if (mode == 2) {
        requireView().findViewById<RadioButton>(R.id.rbHW).isChecked = true
      } else {
        requireView().findViewById<RadioButton>(R.id.rbSW).isChecked = true
      }
      // On the first build the button is checked before this listener is attached, so that initial
      // selection does not pass through DecoderModeListener.
      requireView().findViewById<RadioGroup>(R.id.rgDecoder).setOnCheckedChangeListener(DecoderModeListener)
      // Software decoding can be picked only when the player wrapper has an engine; otherwise rbSW
      // is dimmed to 0.2 alpha and disabled.
      if (mPlayerPresenter.playerWrapper?.playerEngine != null) {
        requireView().findViewById<RadioButton>(R.id.rbSW).alpha = 1f
        requireView().findViewById<RadioButton>(R.id.rbSW).isEnabled = true
      } else {
        requireView().findViewById<RadioButton>(R.id.rbSW).alpha = 0.2f
        requireView().findViewById<RadioButton>(R.id.rbSW).isEnabled = false
      }
    } else {
      requireView().findViewById<LinearLayout>(R.id.llDecoder).visibility = View.GONE
    }
    if (showSleepTimer) {
      requireView().findViewById<LinearLayout>(R.id.llTimer).visibility = View.VISIBLE
      // With no timer running the off option is highlighted. Otherwise the running duration is
      // matched exactly against the presets: 1,800,000 ms highlights rbMin30, and any other length
      // highlights rbCustom.
      if (!SleepTimer.isRunning()) {
        requireView().findViewById<TextView>(R.id.rbTurnOff).setTextColor(ContextCompat.getColor(requireContext(), R.color.player_ui_colorPrimary))
      } else {
        requireView().findViewById<TextView>(R.id.rbTurnOff).setTextColor(Color.WHITE)
        when (SleepTimer.sleepTime.countDownDuration) {
          TimeUnit.MINUTES.toMillis(15) -> requireView().findViewById<TextView>(R.id.rbMin15)
          TimeUnit.MINUTES.toMillis(30) -> requireView().findViewById<TextView>(R.id.rbMin30)
          TimeUnit.MINUTES.toMillis(45) -> requireView().findViewById<TextView>(R.id.rbMin45)
          TimeUnit.HOURS.toMillis(1) -> requireView().findViewById<TextView>(R.id.rbMin60)
          else -> requireView().findViewById<TextView>(R.id.rbCustom)
        }.setTextColor(ContextCompat.getColor(requireContext(), R.color.player_ui_colorPrimary))
      }
      // All six options route to onClick on this fragment.
      requireView().findViewById<TextView>(R.id.rbTurnOff).setOnClickListener(this)
      requireView().findViewById<TextView>(R.id.rbMin15).setOnClickListener(this)
      requireView().findViewById<TextView>(R.id.rbMin30).setOnClickListener(this)
      requireView().findViewById<TextView>(R.id.rbMin45).setOnClickListener(this)
      requireView().findViewById<TextView>(R.id.rbMin60).setOnClickListener(this)
      requireView().findViewById<TextView>(R.id.rbCustom).setOnClickListener(this)
    } else {
      requireView().findViewById<LinearLayout>(R.id.llTimer).visibility = View.GONE
    }

    // mirror mode
    if (mPlayerPresenter.isYoutubeVideo) {
      // The mirror controls are hidden for YouTube videos.
      requireView().findViewById<TextView>(R.id.tvMirrorMode).visibility = View.GONE
      requireView().findViewById<SwitchCompat>(R.id.switchMirrorMode).visibility = View.GONE
    } else {
      requireView().findViewById<TextView>(R.id.tvMirrorMode).visibility = View.VISIBLE
      requireView().findViewById<SwitchCompat>(R.id.switchMirrorMode).visibility = View.VISIBLE
      requireView().findViewById<SwitchCompat>(R.id.switchMirrorMode).isChecked =
        mPlayerPresenter.locked
      requireView().findViewById<SwitchCompat>(R.id.switchMirrorMode)
        .setOnCheckedChangeListener { _, _ ->
          mPlayerPresenter.locked = !mPlayerPresenter.locked
          // The flag is flipped without reading the switch argument and then applied to the player
          // through setRotation; the toast shows a literal string when on and a resource string
          // when off.
          val tip = if (mPlayerPresenter.locked) {
            "Mirror mode"
          } else {
            CommonEnv.context.getString(R.string.video_normal_mode)
          }
          ToastUtils.showToast(tip)
          mPlayerPresenter.playerWrapper?.setRotation(mPlayerPresenter.locked)
          val analyticsEvent = ServiceManager.getServiceConfig("play_action") as AnalyticsEvent
          analyticsEvent.put("type", "video")
          analyticsEvent.put("from", mPlayerPresenter.getPlayFrom())
          analyticsEvent.put("act", "mirror_mode")
          analyticsEvent.put("state", if (mPlayerPresenter.locked) "1" else "0")
          analyticsEvent.send()
        }
    }
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // Unregisters so the presenter stops calling a dismissed fragment; initView registers again if
    // the dialog is shown anew.
    mPlayerPresenter.settingListener = null
  }

  override fun onClick(view: View) {
    // Reported as 0 for off and 1 to 4 for the 15, 30, 45 and 60 minute presets.
    var state = 0
    when (view.id) {
      R.id.rbTurnOff -> {
        SleepTimer.cancel()
        videoSettingListener?.onSleepTimerChanged()
        state = 0
      }
      R.id.rbMin15 -> {
        startSleep(TimeUnit.MINUTES.toMillis(15))
        videoSettingListener?.onSleepTimerChanged()
        state = 1
      }
      R.id.rbMin30 -> {
        startSleep(TimeUnit.MINUTES.toMillis(30))
        videoSettingListener?.onSleepTimerChanged()
        state = 2
      }
      R.id.rbMin45 -> {
        startSleep(TimeUnit.MINUTES.toMillis(45))
        videoSettingListener?.onSleepTimerChanged()
        state = 3
      }
      R.id.rbMin60 -> {
        startSleep(TimeUnit.HOURS.toMillis(1))
        videoSettingListener?.onSleepTimerChanged()
        state = 4
      }
      R.id.rbCustom -> {
        // The custom length is picked in a separate dialog and this one is dismissed. The timer
        // starts only if a time is chosen there; that choice is reported with state 5 and the
        // duration in seconds, so 600000 ms sends "600".
        sleepDialog = SleepCustomDialogFragment()
        sleepDialog!!.setTimeSelectListener { time, _ ->
          startSleep(time)
          videoSettingListener?.onSleepTimerChanged()
          val analyticsEvent = ServiceManager.getServiceConfig("play_action") as AnalyticsEvent
          analyticsEvent.put("type", "video")
          analyticsEvent.put("from", mPlayerPresenter.getPlayFrom())
          analyticsEvent.put("act", "sleep_timer")
          analyticsEvent.put("state", "5")
          analyticsEvent.put("duration", (time / 1000).toString())
          analyticsEvent.send()
        }
        sleepDialog!!.setParentDialog(this@VideoSettingDialogFragment)
        sleepDialog!!.setFullScreen(fullScreen)
        sleepDialog!!.showFragment(requireContext())
        dismiss()
      }
    }
    // Sent for every click this method receives, after the branch has set state.
    val analyticsEvent = ServiceManager.getServiceConfig("play_action") as AnalyticsEvent
    analyticsEvent.put("type", "video")
    analyticsEvent.put("from", mPlayerPresenter.getPlayFrom())
    analyticsEvent.put("act", "sleep_timer")
    analyticsEvent.put("state", state.toString())
    analyticsEvent.send()
  }

  /**
   * Starts SleepTimer with the length in milliseconds and confirms with a toast; the presets and
   * the custom picker both use it.
   */
  private fun startSleep(duration: Long) {
    SleepTimer.startTimer(duration)
    ToastUtils.showStringRes(BaseR.string.player_ui_sleep_is_set)
  }

  /**
   * A single stateless object is shared by all dialog instances, so it reads
   * PlaybackController.instance rather than any fragment field and always reports from video_play.
   */
  private object DecoderModeListener : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
      // Hardware maps to play mode 2 with analytics state "1" and software to mode 1 with state
      // "2"; any other id changes nothing and reports "1".
      val stateStr = when (i) {
        R.id.rbHW -> {
          PlaybackController.instance.updatePlayMode(2)
          "1"
        }
        R.id.rbSW -> {
          PlaybackController.instance.updatePlayMode(1)
          "2"
        }
        else -> "1"
      }
      val analyticsEvent = ServiceManager.getServiceConfig("play_action") as AnalyticsEvent
      analyticsEvent.put("type", "video")
      analyticsEvent.put("from", "video_play")
      analyticsEvent.put("act", "decoder")
      analyticsEvent.put("state", stateStr)
      analyticsEvent.send()
    }
  }

  companion object {
    @JvmStatic
    fun newInstance(sessionTag: String): VideoSettingDialogFragment {
      val fragment = VideoSettingDialogFragment()
      val bundle = Bundle()
      bundle.putString("session_tag", sessionTag)
      fragment.arguments = bundle
      return fragment
    }
  }
}
