/*
 * Runs the full-screen video player's control overlay. The constructor inflates one layout, looks
 * up its views, registers this object as their click listener and hides most controls until the
 * first show. Show and hide requests go through UiHandler messages. Those messages schedule the
 * delayed fade-out, the once-per-second progress refresh, the buffering indicator and tip hiding,
 * and they call back into setControllerVisibility to animate the views. Player state callbacks
 * change icons and enabled state, and clicks are handled here or passed to controlCallback, while
 * the presenter holds the shared session tag, audio mode, orientation mode, speed and video info.
 */
package app.player.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.transition.TransitionManager;

import com.player.ui.R;
import com.dorverel.transfer.feature.player.base.dialog.BaseDialogFragment;
import com.dorverel.transfer.feature.player.base.dialog.BaseMenuDialogFragment;
import com.dorverel.transfer.feature.player.base.equalizer.EqualizerDialogFragment;
import com.dorverel.transfer.feature.player.base.widget.SkinColorPrimaryImageView;
import com.dorverel.transfer.feature.player.base.widget.TipImageView;
import com.dorverel.transfer.feature.player.ui.controller.views.ABSeekBar;
import com.dorverel.transfer.feature.player.ui.controller.views.AdComingView;
import com.dorverel.transfer.feature.player.ui.controller.views.CircleProgressBar;
import com.dorverel.transfer.feature.player.ui.controller.views.FastWardArrowView;
import com.dorverel.transfer.feature.player.ui.controller.views.PlayerTouchView;
import com.dorverel.transfer.feature.player.ui.controller.views.VideoRecorderView;
import com.dorverel.transfer.feature.player.ui.controller.views.VideoRepeatView;
import com.dorverel.transfer.feature.player.ui.model.SubtitleCustomization;
import com.dorverel.transfer.feature.player.ui.subtitle.ui.SubtitleLoadingDialog;
import com.dorverel.transfer.feature.player.ui.subtitle.ui.SubtitleSettingDialogFragment;
import com.dorverel.transfer.feature.player.ui.ui.VideoPlayerService;
import com.dorverel.transfer.feature.player.ui.ui.dialog.Mp3ConvertDialog;
import com.dorverel.transfer.feature.player.ui.ui.dialog.VideoListDialogFragment;
import com.dorverel.transfer.feature.player.ui.ui.dialog.VideoRateDialogFragment;
import com.dorverel.transfer.feature.player.ui.ui.dialog.VideoSettingDialogFragment;

import app.analytics.AnalyticsEvent;
import app.util.AppHelper;
import app.service.ServiceLocator;
import e.a.a.a.a.c.sleeptimer.SleepTimer;
import e.a.a.a.a.c.callback.ChangeListener;
import e.a.a.a.a.c.util.ActionReporter;
import e.a.a.a.a.c.util.DisplayUtils;
import e.a.a.a.a.c.util.DrawableFactory;
import e.a.a.a.a.c.util.PreferenceStore;
import e.a.a.a.a.c.util.StatusBarUtils;
import e.a.a.a.a.c.util.ToastUtils;
import e.a.a.a.a.c.util.ViewInflater;
import app.config.Preconditions;
import app.config.RemoteConfig;
import app.engine.PlayerEngine;
import app.media.player.MediaPlayerController;
import app.media.player.PlayerCallback;
import app.media.subtitle.SubtitleBodyEntity;
import app.media.kit.library.player.subtitle.SubtitleCue;
import app.media.subtitle.SubtitleEntity;
import app.media.subtitle.SubtitleEntityBase;
import app.media.util.LazyUtils;
import app.orientation.OrientationHelper;
import player.cast.DoubleTapSeekConfig;
import player.cast.PlayerOverlay;
import player.cast.PlayerService;
import player.cast.PlayerUiController;
import app.player.control.PlaybackCallback;
import app.player.control.PlaybackControl;
import app.player.control.model.SpeedItem;
import app.player.guide.GuideStepNavigation;
import app.player.local.EventTracker;
import app.player.local.LocalMediaPlayerWrapper;
import app.player.local.VideoInfo2;
import app.player.media.util.MediaUtilsKt;
import app.player.presenter.OpenInMusicCallback;
import player.presenter.PlaybackMarker;
import player.presenter.PlayerPresenter;
import player.presenter.PlaylistModel;
import app.player.subtitle.SubtitleDisplay;
import player.subtitle.SubtitleManager;
import player.subtitle.SubtitleOffsetListener;
import app.subtitle.translate.SubtitleTranslateHelper;
import app.player.transform.AudioTitles;
import app.volume.BrightnessUtils;
import app.player.util.CoverLoader;
import app.skin.ResourceUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Full screen controller of the video player: title bar, play/pause, previous/next,
 * progress slider, lock, mute, equalizer, speed, subtitle and the pure audio mode views.
 * The controls fade out after three seconds of inactivity.
 */
@SuppressLint("SetTextI18n")
public class VideoControllerView extends BaseControllerView
        implements View.OnClickListener, SubtitleDisplay, ControllerListener, PlaybackMarker {
    /**
     * Log tag passed to every AppHelper log call in this class.
     */
    public static final String TAG = VideoControllerView.class.getSimpleName();
    public static boolean autoShow = true;
    /**
     * Pure audio screen, inflated from one of two ViewStubs by ensurePureAudioLayout and null
     * until then. updatePureAudioViews reads this field directly, so it must run only after
     * ensurePureAudioLayout has assigned it.
     */
    public ConstraintLayout pureAudioLayout;
    /**
     * Item shown on the next-video screen, set by showVideoSwitchView. When it is the very same
     * object as presenter.videoInfo, the screen works as an exit screen: getPageKey returns
     * "play_exit", the next button is relabelled and playNextOrExit exits instead of switching.
     */
    public VideoInfo2 switchVideoInfo;
    /**
     * Playlist position handed to presenter.playAt when the next-video screen starts the stored
     * item.
     */
    public int switchPosition;
    /**
     * Created on the first showAdComing call and then reused. completeState and destroy cancel its
     * countdown timer.
     */
    public AdComingView adComingView;
    /**
     * Set true by showControllerTimeout and false by hideController. While it is true,
     * showAdComing hides the controller first and retries, and showControllerTimeout skips its
     * first time refresh.
     */
    public boolean isControllerShown;
    /**
     * True from a seek bar start until the change is delivered. While it is set, updateTimeDisplay
     * returns 0 without reading the player, and handler message 2 stops scheduling its next
     * refresh.
     */
    public boolean isSeeking;
    /**
     * Left tip container and its two texts come from a ViewStub in ensureLeftTip, so all three
     * stay null until that runs.
     */
    public LinearLayout leftTipLayout;
    public TextView leftTipText;
    public TextView leftActionText;
    /**
     * A callback that may be posted on leftTipLayout. onAbRepeatStart removes it so it cannot run
     * once A-B repeat owns the tip.
     */
    public Runnable pendingRunnable;
    /**
     * When true, the next playingState call shows the controller even if it is hidden, then clears
     * the flag. The music and back-to-video clicks clear it without showing.
     */
    public boolean isPlaybackPending;
    /**
     * Speed choices built once by initSpeedList, from 2.0 down to 0.25. The same list object is
     * handed to VideoRateDialogFragment, and each initSpeedList call recomputes its checked flags.
     */
    public List<SpeedItem> speedItems;
    /**
     * Constraint sets cloned from the portrait and landscape pure audio layouts. Applying one
     * rearranges the already inflated pure audio screen without inflating it again. Both are null
     * until ensurePureAudioLayout runs.
     */
    public ConstraintSet portraitConstraints;
    public ConstraintSet landscapeConstraints;
    /**
     * Last value from onBitrate. It is kept so that onBufferingUpdate can add it to the buffering
     * text.
     */
    public long bitrate;
    /**
     * Endless cover rotation used in audio mode. playingState replaces it, and pauseState, or
     * reset when not in audio mode, cancels it and sets it back to null.
     */
    public ObjectAnimator coverRotateAnimator;
    /**
     * Last percentage from onBufferingUpdate, reused when only the bitrate changes.
     */
    public int bufferingPercent;
    /**
     * Recorder view from a ViewStub, created by ensureRecorderView.
     */
    public VideoRecorderView recorderView;
    /**
     * When true, the left tip follows the controller's show and hide, and reset ends A-B repeat
     * with the reason "new_video".
     */
    public boolean hasLeftTip;
    /**
     * Repeat view from a ViewStub, created by ensureRepeatView.
     */
    public VideoRepeatView repeatView;
    /**
     * Next-video screen inflated once by showVideoSwitchView. isSwitchViewShown reports whether it
     * is visible.
     */
    public View switchView;
    public VideoRateDialogFragment rateDialog;
    /**
     * Kept so showVideoSwitchView can dismiss an open playlist before the next-video screen covers
     * the player.
     */
    public VideoListDialogFragment playlistDialog;
    /**
     * Recomputed by reset: true only when the equalizer is enabled, or no PlayerService is
     * registered, and the video is not from YouTube. It decides whether the equalizer button takes
     * part in show and hide.
     */
    public boolean showAudioButton = true;
    /**
     * Set by openRepeatView and onAbRepeatReselect and returned by isRepeating. reset, and the
     * sleep timer reaching zero, call exitRepeatMode while it is true.
     */
    public boolean repeatActive = false;
    /**
     * Becomes true after the first toggleOrientationLock call.
     */
    public boolean orientationToggled = false;
    /**
     * Cleared by reset. Handler message 262 sets up the slogan only while it is false.
     */
    public boolean hasSetupRotation = false;
    /**
     * Receives the remaining sleep time in milliseconds and writes it as a duration. At zero or
     * below the text is hidden and any repeat mode is ended. It lives in a final field so that
     * destroy can remove the same instance it registered.
     */
    public final Function1<Long, Unit> sleepTimeListener = new Function1<Long, Unit>() {
        @Override
        public Unit invoke(Long timeMs) {
            TextView text = sleepTimeText;
            if (text != null) {
                text.setText(MediaUtilsKt.formatDuration(timeMs.longValue()));
                // Zero or a negative value means the timer has run out, so the countdown text goes
                // away.
                if (timeMs <= 0L) {
                    sleepTimeText.setVisibility(View.GONE);
                    if (repeatActive) {
                        exitRepeatMode();
                    }
                }
            }
            return null;
        }
    };
    /**
     * Seek bar callbacks. onSeekStart marks a drag as in progress. onSeekChanged seeks for touch
     * changes, passes the jump to subtitles and restores the full controller that the drag overlay
     * had covered.
     */
    public final ABSeekBar.SeekChangeListener seekBarListener = new ABSeekBar.SeekChangeListener() {
        // Set by the first onSeekStart and not cleared inside this listener, so after one drag
        // every later touch change seeks.
        public boolean seekChanging = false;
        public long lastSeekValue = 0L;

        /** A drag or tap on the bar began: the progress updates leave the thumb to the finger. */
        public void onSeekStart(SeekBar bar) {
            seekChanging = true;
            isSeeking = true;
        }

        // Gets its result without a player only by returning early: with no media player nothing
        // is seeked or restored.
        public void onSeekChanged(SeekBar bar, boolean isTouch) {
            MediaPlayerController player = mediaPlayer;
            if (player == null) {
                return;
            }
            // Position read before the seek, so the subtitle manager gets both the old position
            // and the new bar progress.
            long pos = player.getCurrentPosition();
            if (seekChanging && isTouch) {
                // Only touch changes after a start seek the player. The mode argument 1 differs
                // from the 2 passed by the tip buttons.
                presenter.seekTo(bar.getProgress(), 1);
            }
            long progress = bar.getProgress();
            SubtitleManager.onSeek(presenter.sessionTag, progress, pos);
            // Cleared before showController, so the time refresh inside showControllerTimeout
            // reads the player again instead of returning 0.
            isSeeking = false;
            showController();
            // The drag overlay and both arrow scale animations are stopped before the normal
            // controller pieces become visible again.
            getSeekOverlay().setVisibility(View.GONE);
            ((FastWardArrowView) controllerView.findViewById(R.id.fwvStartTitle)).scaleAnimator.cancel();
            ((FastWardArrowView) controllerView.findViewById(R.id.fwvEndTitle)).scaleAnimator.cancel();
            titlePart.setVisibility(View.VISIBLE);
            bubbleLayout.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.VISIBLE);
            orientationButton.setVisibility(View.VISIBLE);
            // Download area follows the same rules as in setDownloadVisible and may stay hidden
            // when downloads are not allowed.
            setDownloadVisible(true, false);
            muteButton.setVisibility(View.VISIBLE);
            if (showAudioButton) {
                equalizerButton.setVisibility(View.VISIBLE);
            }
            // The rate layout is shown only when ensureRateView says the rate guide applies.
            if (ensureRateView()) {
                rateLayout.setVisibility(View.VISIBLE);
            }
            updateTimeDisplay();
            // The pure audio progress display is hidden and reset after every seek change.
            PlayerFragmentProgress controller = pureAudioController;
            if (controller != null) {
                controller.updateVisibility(View.GONE);
                pureAudioController.reset();
            }
        }
    };
    /**
     * True from the start to the end of a controller fade. setControllerVisibility ignores every
     * request while it is set, so a show that arrives mid-fade is dropped. reset forces the hidden
     * end state if it is still set.
     */
    public boolean isAnimating = false;
    /**
     * Written by the PlayerUiController callback. While false, setDownloadVisible returns at once,
     * so the download area keeps whatever visibility it had.
     */
    public boolean downloadEnabled = true;
    /**
     * -1 means no pending mode. updateVideoMode copies a pending value into videoMode once and
     * sets it back to -1.
     */
    public int pendingVideoMode = -1;
    /**
     * true means open recorderView
     */
    public boolean isRecording = false;
    /**
     * Receives an entity from the translate helper and attaches it to the subtitle layout. The
     * helper holds it only through a WeakReference, so this field is what keeps the lambda
     * reachable.
     */
    public final SubtitleTranslateHelper.EntityCallback subtitleListener
            = entity -> SubtitleManager.attachSubtitle(presenter.sessionTag, entity, context, this, this.subtitleLayout);
    /**
     * Message queue for all delayed UI work. It is created before the context check in the
     * constructor, so hideController and destroy find it even if inflation never happened.
     */
    public UiHandler uiHandler;
    public SubtitleTranslateHelper subtitleHelper;
    /**
     * Display rotation read once in the constructor.
     */
    public int rotation;
    /**
     * Pure audio progress helper over controllerView. It is hidden and reset when the controller
     * hides, after a seek and in reset.
     */
    public PlayerFragmentProgress pureAudioController;
    /**
     * Holds the session tag and the More dialog. Its listener is this controller.
     */
    public SettingsMenuHelper settingsMenuHelper;
    /**
     * The view fields below are filled once in the constructor from controllerView and stay null
     * if inflation failed.
     */
    public TipImageView moreButton;
    public TipImageView floatScreenButton;
    public TextView sleepTimeText;
    public FrameLayout adContainer;
    public ImageView youtubeWatermark;
    public ConstraintLayout contentLayout;
    public TextView zoomSizeText;
    public LinearLayout subtitleLayout;
    public FrameLayout bubbleLayout;
    public ImageView sloganImage;
    public View titlePart;
    public View controlLayout;
    public View loadingLayout;
    public LinearLayout bufferingLayout;
    public TextView bufferingSpeedText;
    public TextView bufferingPercentText;
    public FrameLayout downloadLayout;
    public ImageView orientationButton;
    public SkinColorPrimaryImageView lockButton;
    public SkinColorPrimaryImageView muteButton;
    public ImageView equalizerButton;
    public ImageView musicButton;
    public ImageView videoListButton;
    public TipImageView subtitleButton;
    public FrameLayout rateLayout;
    public ImageView previousButton;
    public ImageView nextButton;
    public ImageView thumbnailImage;
    public TextView rateText;
    public ImageView playButton;
    public View noNetworkView;

    /**
     * Sets timeouts and the handler first, then registers with the presenter and inflates the
     * layout. It returns early with null views if the context is null or inflation fails, and
     * later methods that check controllerView become no-ops.
     */
    public VideoControllerView(Context context, String sessionTag) {
        super(context, sessionTag);
        builder = new StringBuilder();
        formatter = new Formatter(builder, Locale.getDefault());
        // Seek seconds times 1000 gives the default, hide and show timeouts, so 10 seconds gives
        // 10000 ms. showController still passes a fixed 3000.
        int duration = DoubleTapSeekConfig.getSeekSeconds() * 1000;
        DEFAULT_TIMEOUT = duration;
        hideTimeout = duration;
        showTimeout = duration;
        uiHandler = new UiHandler(this);

        if (this.context == null) {
            AppHelper.logWarn(TAG, "mContext is null");
            return;
        }

        // Lets the presenter call back into this view.
        presenter.playerView = this;
        SubtitleTranslateHelper helper = subtitleHelper = new SubtitleTranslateHelper(this.context, presenter.sessionTag);
        helper.listenerRef = new WeakReference<>(subtitleListener);
        final WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // Stores rotation once at construction. isPortrait reads the display rotation again each
        // time instead.
        rotation = wm.getDefaultDisplay().getRotation();

        // Both Exception and OutOfMemoryError from inflation are logged, and controllerView then
        // stays null.
        try {
            // The optional ChangeListener gets markers just before and after inflation.
            ChangeListener changeListener = ServiceLocator.get(ChangeListener.class);
            if (changeListener != null) {
                changeListener.onValueChanged("ControllerView inflate start", false);
            }
            // The class's simple name is passed together with the layout id.
            controllerView = ViewInflater.Companion.inflateSync2(this.context,
                    getClass().getSimpleName(),
                    R.layout.player_movie_controller_view, null);
            if (changeListener != null) {
                changeListener.onValueChanged("ControllerView inflate end", false);
            }
        } catch (Exception e) {
            AppHelper.logWarn(TAG, e.getMessage());
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            AppHelper.logWarn(TAG, e.getMessage());
            e.printStackTrace();
        }
        if (controllerView == null) {
            return;
        }
        // rootView and controllerView point to the same inflated tree.
        rootView = controllerView;

        pureAudioController = new PlayerFragmentProgress(controllerView);
        settingsMenuHelper = new SettingsMenuHelper(presenter.sessionTag, controllerView);
        settingsMenuHelper.listener = this;
        touchView = controllerView.findViewById(R.id.bottom_view);
        touchView.setSessionTag(presenter.sessionTag);
        moreButton = controllerView.findViewById(R.id.video_More);
        moreButton.setOnClickListener(this);
        // Until the "click_cut" setting is true, the More button carries a small tip dot with
        // padding. Clicking More removes the dot for this view.
        if (!MediaUtilsKt.getBooleanSetting("click_cut", false)) {
            moreButton.setNeedTip(true);
            moreButton.setTipWidth(DisplayUtils.dpToPx(4));
            moreButton.setTipPaddingRight(MediaUtilsKt.dpToPxInt(this.context, 8.0F));
            moreButton.setTipPaddingTop(MediaUtilsKt.dpToPxInt(this.context, 2.0F));
        }
        final PlayerService playerService = AppHelper.getService(PlayerService.class);
        // With no PlayerService the More button is shown. With a service it is shown only if the
        // service enables it.
        if (playerService != null && !playerService.isMoreEnabled()) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }
        floatScreenButton = controllerView.findViewById(R.id.player_enter_float_screen);
        floatScreenButton.setOnClickListener(this);
        floatScreenButton.setTipPaddingTop(MediaUtilsKt.dpToPxInt(this.context, 4.0F));
        floatScreenButton.setTipPaddingRight(MediaUtilsKt.dpToPxInt(this.context, 4.0F));
        sleepTimeText = controllerView.findViewById(R.id.tvSleepTime);
        adContainer = controllerView.findViewById(R.id.flAdContainer);
        youtubeWatermark = controllerView.findViewById(R.id.ivYoutubeWatemark);
        contentLayout = controllerView.findViewById(R.id.clContent);
        zoomSizeText = controllerView.findViewById(R.id.tvZoomSize);
        subtitleLayout = controllerView.findViewById(R.id.subtitle_layout);
        bubbleLayout = controllerView.findViewById(R.id.flControllViewBubble);
        sloganImage = controllerView.findViewById(R.id.ivSlogon);
        // fit the top and bottom layers to the system ui
        titlePart = controllerView.findViewById(R.id.title_part);
        MediaUtilsKt.fitSystemUi(titlePart, 7);
        controlLayout = controllerView.findViewById(R.id.control_layout);
        MediaUtilsKt.fitSystemUi(controlLayout, 13);
        MediaUtilsKt.fitSystemUi((ViewGroup) controllerView.findViewById(R.id.llLeftContainer), 5);
        MediaUtilsKt.fitSystemUi((ViewGroup) controllerView.findViewById(R.id.llRightContainer), 5);

        loadingLayout = controllerView.findViewById(R.id.loading_layout);
        bufferingLayout = controllerView.findViewById(R.id.llBuffering);
        bufferingSpeedText = controllerView.findViewById(R.id.tvBufferingText);
        bufferingPercentText = controllerView.findViewById(R.id.tvBuffering);

        ImageView back = controllerView.findViewById(R.id.back_btn);
        back.setOnClickListener(this);
        // The seek bar reports its changes to seekBarListener and uses a progress drawable whose
        // accent comes from the skin colour.
        seekBar = controllerView.findViewById(R.id.seekbar);
        seekBar.setSeekChangeListener(seekBarListener);
        seekBar.setProgressDrawable(
                DrawableFactory.createProgressDrawable(0x66FFFFFF, 0, 0x99FFFFFF,
                        0, ResourceUtil.getColor(this.context, R.color.player_ui_colorAccent), 0));
        mediaDurationText = controllerView.findViewById(R.id.duration);
        playedText = controllerView.findViewById(R.id.has_played);
        titleText = controllerView.findViewById(R.id.player_title);
        downloadLayout = controllerView.findViewById(R.id.flDownload);
        orientationButton = controllerView.findViewById(R.id.orientation);
        lockButton = controllerView.findViewById(R.id.lock);
        muteButton = controllerView.findViewById(R.id.ivMute);
        equalizerButton = controllerView.findViewById(R.id.ivEqualizer);
        orientationButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        equalizerButton.setOnClickListener(this);
        muteButton.setAutoFilterLightColor(false);
        lockButton.setAutoFilterLightColor(false);
        // The centre tip starts hidden. The scale button shows it, and handler message 6 hides it.
        centerTip = controllerView.findViewById(R.id.tvCenterTip);
        centerTip.setVisibility(View.GONE);
        musicButton = controllerView.findViewById(R.id.music);
        videoListButton = controllerView.findViewById(R.id.video_list);
        subtitleButton = controllerView.findViewById(R.id.ivSubTitle);
        subtitleButton.setTipPaddingTop(DisplayUtils.dpToPx(4));
        rateLayout = controllerView.findViewById(R.id.flRate);
        // The playlist button starts hidden and no shown code makes it visible again.
        videoListButton.setVisibility(View.GONE);
        musicButton.setOnClickListener(this);
        videoListButton.setOnClickListener(this);
        subtitleButton.setOnClickListener(this);
        previousButton = controllerView.findViewById(R.id.previous_btn);
        previousButton.setOnClickListener(this);
        nextButton = controllerView.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        rateLayout.setOnClickListener(this);

        // Subtitle button visibility depends on PlayerService and presenter.audioMode, so it needs
        // the presenter registered above.
        updateSubtitleButton();

        // Everything starts hidden. The first show comes from handler message 2 through
        // setControllerVisibility.
        lockButton.setVisibility(View.GONE);
        orientationButton.setVisibility(View.GONE);
        muteButton.setVisibility(View.GONE);
        equalizerButton.setVisibility(View.GONE);
        rateLayout.setVisibility(View.GONE);
        setDownloadVisible(false, false);

        sleepTimeText.setVisibility(View.GONE);

        titlePart.setVisibility(View.GONE);
        bubbleLayout.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        fastForwardRipple = controllerView.findViewById(R.id.player_fast_forward_ripple);
        fastBackwardRipple = controllerView.findViewById(R.id.player_fast_backward_ripple);
        thumbnailImage = controllerView.findViewById(R.id.player_iv_video_thumbnail);
        // Mute icon starts in step with presenter.muted.
        muteButton.setImageResource(presenter.muted ? R.drawable.video_ic_playing_mute_checked
                : R.drawable.video_ic_playing_mute_normal);
        muteButton.setBackground(
                DrawableFactory.createSolidDrawable(0x77000000,
                        MediaUtilsKt.dpToPxInt(this.context, 5.0F)));
        lockButton.setBackground(
                DrawableFactory.createSolidDrawable(0x77000000,
                        MediaUtilsKt.dpToPxInt(this.context, 5.0F)));
        rateText = controllerView.findViewById(R.id.rate_video);
        playButton = controllerView.findViewById(R.id.play_btn);
        rateText.setOnClickListener(this);
        // initSpeedList writes rateText, so it must run after rateText is looked up.
        initSpeedList();
        scaleButton = controllerView.findViewById(R.id.scale_button);
        scaleButton.setOnClickListener(this);
        scaleButton.requestFocus();
        scaleButton.setFocusable(true);
        playButton.requestFocus();
        playButton.setFocusable(true);

        noNetworkView = controllerView.findViewById(R.id.no_network_view);
        playButton.setOnClickListener(this);
        noNetworkView.setOnClickListener(this);
        noNetworkView.setVisibility(View.GONE);

        // INVISIBLE keeps the loading layout's space in the layout, unlike GONE.
        loadingLayout.setVisibility(View.INVISIBLE);

        updateScaleButton();

        // The context is cast to Activity here and in many later methods, so this controller needs
        // an Activity context.
        if (!MediaUtilsKt.isFullscreen(((Activity) this.context).getWindow())) {
            MediaUtilsKt.setStatusBarMode(((Activity) this.context), View.GONE);
        }

        ((Activity) this.context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Sets the orientation icon, attaches the sleep timer listener when a timer runs, and
        // installs the seek bar touch handler last.
        updateOrientation();
        registerSleepTimer();
        seekBar.setOnTouchListener(new SeekBarTouchListener(this));
    }

    /**
     * Inflates the left tip once and gives it a rounded background. Later calls see a non-null
     * layout and do nothing.
     */
    public final void ensureLeftTip() {
        if (leftTipLayout == null) {
            ViewStub viewStub = controllerView.findViewById(R.id.viewStubLeftTip);
            viewStub.inflate();
            leftTipLayout = controllerView.findViewById(R.id.llLeftTip);
            leftTipLayout.setBackground(DrawableFactory.createSolidDrawable(0x99402240,
                    MediaUtilsKt.dpToPxInt(context, 4.0F)));
            leftTipText = leftTipLayout.findViewById(R.id.tvLeftTip);
            leftActionText = leftTipLayout.findViewById(R.id.tvLeftAction);
        }
    }

    /**
     * Builds the list on the first call only. Every call compares each item's speed with
     * videoInfo.playSpeed, which is 1.0 without video info. A match is checked, and the button
     * shows "1.5x" if presenter.speedChanged is set or the generic label if not. The comparison is
     * exact: 1.25 parses exactly and matches, while a speed of 1.3 matches no item, so all items
     * end up unchecked and rateText keeps its previous text.
     */
    public final void initSpeedList() {
        if (speedItems == null) {
            speedItems = new ArrayList<>();
            SpeedItem info0 = new SpeedItem();
            info0.speed = "2.0";
            speedItems.add(info0);
            SpeedItem info1 = new SpeedItem();
            info1.speed = "1.75";
            speedItems.add(info1);
            SpeedItem info2 = new SpeedItem();
            info2.speed = "1.5";
            speedItems.add(info2);
            SpeedItem info3 = new SpeedItem();
            info3.speed = "1.25";
            speedItems.add(info3);
            SpeedItem info4 = new SpeedItem();
            info4.speed = "1.0";
            speedItems.add(info4);
            SpeedItem info5 = new SpeedItem();
            info5.speed = "0.75";
            speedItems.add(info5);
            SpeedItem info6 = new SpeedItem();
            info6.speed = "0.5";
            speedItems.add(info6);
            SpeedItem info7 = new SpeedItem();
            info7.speed = "0.25";
            speedItems.add(info7);
        }
        for (SpeedItem speedItem : speedItems) {
            VideoInfo2 videoInfo = presenter.videoInfo;
            float configSpeed = videoInfo == null ? 1.0F : videoInfo.playSpeed;
            // 有设置倍速时 按钮文字为 x.xx  ${选择的倍速}
            // 没有设置倍速时 按钮文字为 '倍速'
            if (configSpeed == Float.parseFloat(speedItem.speed)) {
                if (presenter.speedChanged) {
                    rateText.setText(speedItem.speed + "x");
                } else {
                    rateText.setText(R.string.video_speed);
                }
                speedItem.checked = true;
                continue;
            }
            speedItem.checked = false;
        }
    }

    /**
     * True only when the player is prepared and the presenter reports a live stream. It decides
     * whether onBufferingUpdate writes text and whether message 262 shows the buffering layout or
     * the loading layout. mediaPlayer must not be null.
     */
    public final boolean isVideoReady() {
        return mediaPlayer.isPrepared() && presenter.isLiveStream();
    }

    /**
     * Reads the display rotation each call. Rotation 0 or 180 counts as portrait, and 90 or 270
     * does not.
     */
    public boolean isPortrait() {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final int rotation = wm.getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180;
    }

    /**
     * Returns whether the rate guide should show: it must already have been shown by the
     * presenter, be enabled and ready in PlayerService, and no guide may be active. PlayerService
     * is reached only once rateGuideShown is true. The rate view is added once, when the layout
     * has no child, and binding is posted so it runs after the add.
     */
    public final boolean ensureRateView() {
        PlayerService playerService = ServiceLocator.get(PlayerService.class);
        boolean showRateView;
        if (presenter.rateGuideShown
                && playerService.isRateEnabled()
                && playerService.isRateGuideReady()
                && !GuideStepNavigation.isGuideActive(presenter.sessionTag)) {
            showRateView = true;
        } else {
            showRateView = false;
        }
        if (showRateView && rateLayout.getChildCount() == 0) {
            View rateView = playerService.createRateView(controllerView.getContext());
            if (rateView != null) {
                rateLayout.addView(rateView);
                rateLayout.post(() -> playerService.bindRateView(rateLayout));
            }
        }
        return showRateView;
    }

    /**
     * False before the switch view is inflated.
     */
    public boolean isSwitchViewShown() {
        View view = switchView;
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Starts the new-user guide on the controller tree with zero offsets.
     */
    public void reportShowEvent() {
        GuideStepNavigation.startNewUserGuide(presenter.sessionTag, (ViewGroup) controllerView, 0, 0, 0);
    }

    /**
     * Reapplies the orientation icon and, unless recording, sets the player to mode -1 and then
     * back to videoMode with the current scale.
     */
    public void onReturnToForeground() {
        updateOrientation();
        if (!isRecording) {
            mediaPlayer.setVideoMode(-1);
            applyVideoModeToPlayer();
        }
    }

    /**
     * Before the presenter is ready the ad container is emptied and shown, and true is returned.
     * Afterwards it is hidden and false is returned.
     */
    public Boolean showAdPlaceholder() {
        if (!presenter.isReady()) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.VISIBLE);
            return true;
        }
        adContainer.setVisibility(View.GONE);
        return false;
    }

    /**
     * YouTube videos get no scale button. Others get the adapter icon, whatever videoMode
     * currently is.
     */
    public final void updateScaleButton() {
        if (presenter.isYoutubeVideo()) {
            scaleButton.setVisibility(View.GONE);
        } else {
            scaleButton.setImageResource(R.drawable.player_screen_adapter);
            scaleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button is visible only when PlayerService enables subtitles and audio mode is off. The
     * tip dot shows until the "click_subtitle" setting is true, and only while EventTracker allows
     * subtitle tips.
     */
    public final void updateSubtitleButton() {
        if (ServiceLocator.get(PlayerService.class).isSubtitleEnabled()
                && !presenter.audioMode) {
            subtitleButton.setVisibility(View.VISIBLE);
        } else {
            subtitleButton.setVisibility(View.GONE);
        }
        if (!MediaUtilsKt.getBooleanSetting("click_subtitle", false)
                && EventTracker.isSubtitleTipEnabled()) {
            subtitleButton.setNeedTip(true);
        } else {
            subtitleButton.setNeedTip(false);
        }
    }

    /**
     * Returns refreshProgress's result for the current position, or 0 with no player or during a
     * seek. Handler message 2 uses this value to time its next tick.
     */
    public final int updateTimeDisplay() {
        MediaPlayerController player = mediaPlayer;
        if (player != null && !isSeeking) {
            return refreshProgress(player.getCurrentPosition());
        }
        return 0;
    }

    /**
     * Always uses a 3000 ms hide delay, not the timeout fields.
     */
    public void showController() {
        AppHelper.logVerbose(TAG, "show");
        showControllerTimeout(3000);
    }

    /**
     * switchView must already be inflated.
     */
    public void stopCircleAnimation() {
        CircleProgressBar circleProgressBar = switchView.findViewById(R.id.circleProgressBar);
        circleProgressBar.setStopAnimator(true);
    }

    /**
     * True only with video info and a registered PlayerUiController that can play it.
     * setDownloadVisible and updateDownloadButton gate on this.
     */
    public final boolean isDownloadAllowed() {
        VideoInfo2 videoInfo = presenter.videoInfo;
        PlayerUiController uiController = ServiceLocator.get(PlayerUiController.class);
        return videoInfo != null && uiController != null && uiController.canPlay(videoInfo);
    }

    /**
     * Plays the stored item at switchPosition and gives touch input back to the player surface.
     */
    public final void restartFromSwitch() {
        presenter.playAt(switchPosition);
        switchView.setVisibility(View.GONE);
        touchView.setVisibility(View.VISIBLE);
    }

    /**
     * Restarts the 3 s fade-out: any pending message 1 is dropped and a new one is sent, so
     * repeated clicks keep the controller up.
     */
    public final void resetFadeOutTimer() {
        AppHelper.logVerbose(TAG, "updateFadeOut");
        Message msg = uiHandler.obtainMessage(1);
        uiHandler.removeMessages(1);
        uiHandler.sendMessageDelayed(msg, 3000L);
    }

    /**
     * In auto mode (0) the icon is always the auto icon. Otherwise the icon follows the current
     * configuration orientation, and an undefined orientation keeps the old icon. In audio mode
     * the pure audio screen is re-constrained for the same orientation. It then restarts a visible
     * switch countdown and hides the hint and the centre tip.
     */
    public final void updateOrientation() {
        if (presenter.orientationMode == 0) {
            //AUTO
            orientationButton.setImageResource(R.drawable.player_orientation_auto);
            if (presenter.audioMode) {
                int orientation = context.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // beginDelayedTransition is called before applyTo, so the constraint change is
                    // animated rather than jumping.
                    TransitionManager.beginDelayedTransition(ensurePureAudioLayout());
                    landscapeConstraints.applyTo(ensurePureAudioLayout());
                    TextView tipView = ensurePureAudioLayout().findViewById(R.id.tvTip);
                    tipView.setGravity(Gravity.START);
                    tipView.setPadding(0, 0, 0, MediaUtilsKt.dpToPxInt(context, 20.0F));
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    TransitionManager.beginDelayedTransition(ensurePureAudioLayout());
                    portraitConstraints.applyTo(ensurePureAudioLayout());
                    TextView tipView = ensurePureAudioLayout().findViewById(R.id.tvTip);
                    tipView.setGravity(Gravity.CENTER);
                    tipView.setPadding(0, MediaUtilsKt.dpToPxInt(context, 30.0F), 0,
                            MediaUtilsKt.dpToPxInt(context, 20.0F));
                }
            }
        } else {
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (presenter.audioMode) {
                    TransitionManager.beginDelayedTransition(ensurePureAudioLayout());
                    landscapeConstraints.applyTo(ensurePureAudioLayout());
                    TextView tipView = ensurePureAudioLayout().findViewById(R.id.tvTip);
                    tipView.setGravity(Gravity.START);
                    tipView.setPadding(0, 0, 0, MediaUtilsKt.dpToPxInt(context, 20.0F));
                }
                //LANDSCAPE
                orientationButton.setImageResource(R.drawable.player_orientation_landspace);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (presenter.audioMode) {
                    TransitionManager.beginDelayedTransition(ensurePureAudioLayout());
                    portraitConstraints.applyTo(ensurePureAudioLayout());
                    TextView tipView = ensurePureAudioLayout().findViewById(R.id.tvTip);
                    tipView.setGravity(Gravity.CENTER);
                    tipView.setPadding(0, MediaUtilsKt.dpToPxInt(context, 30.0F), 0,
                            MediaUtilsKt.dpToPxInt(context, 20.0F));
                }
                //PORTRAIT
                orientationButton.setImageResource(R.drawable.player_orientation_portrait);
            }
        }

        // Passing the current progress bar makes startSwitchCountdown resume from its angle in the
        // newly inflated layout.
        if (isSwitchViewShown()) {
            startSwitchCountdown((CircleProgressBar) switchView.findViewById(
                    R.id.circleProgressBar));
        }

        View view = hintView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        centerTip.setVisibility(View.GONE);
    }

    /**
     * Only player state 3 shows the pause icon. A missing player or any other state shows play.
     */
    public void updatePlayButton() {
        MediaPlayerController player = mediaPlayer;
        if (player != null && player.getCurrState() == 3) {
            playButton.setImageResource(R.drawable.player_pause);
        } else {
            playButton.setImageResource(R.drawable.player_play);
        }
    }

    /**
     * Wires both pure audio buttons to onClick and styles them. The second button becomes "open in
     * music" when presenter.isPlayable() is true and "save to mp3" otherwise. Constraints are
     * applied without a transition, because this runs while the screen is first set up.
     */
    public final void updatePureAudioViews() {
        final TextView backToVideoView = pureAudioLayout.findViewById(R.id.tvBackToVideo);
        final TextView downloadTextView = pureAudioLayout.findViewById(R.id.tvDownload);
        TextView tipView = ensurePureAudioLayout().findViewById(R.id.tvTip);
        backToVideoView.setOnClickListener(this);
        downloadTextView.setOnClickListener(this);
        backToVideoView.setBackground(DrawableFactory.createRippleDrawable(
                MediaUtilsKt.dpToPxInt(context, 16.0F),
                ResourceUtil.getColor(context, R.color.player_ui_colorPrimary)));
        downloadTextView.setBackground(DrawableFactory.createRippleDrawable(
                MediaUtilsKt.dpToPxInt(context, 16.0F),
                ResourceUtil.getColor(context, R.color.player_ui_colorPrimary)));
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(backToVideoView,
                context.getResources().getDrawable(R.drawable.video_ic_pure_audio_play), null, null,
                null);
        if (presenter.isPlayable()) {
            downloadTextView.setText(R.string.open_in_music);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(downloadTextView,
                    context.getResources().getDrawable(R.drawable.video_ic_open_in_music), null,
                    null, null);
        } else {
            downloadTextView.setText(R.string.save_to_mp3);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(downloadTextView,
                    context.getResources().getDrawable(R.drawable.video_ic_save_to_mp3), null, null,
                    null);
        }
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeConstraints.applyTo(ensurePureAudioLayout());
            tipView.setGravity(Gravity.START);
            tipView.setPadding(0, 0, 0, MediaUtilsKt.dpToPxInt(context, 20.0F));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitConstraints.applyTo(ensurePureAudioLayout());
            tipView.setGravity(Gravity.CENTER);
            tipView.setPadding(0, MediaUtilsKt.dpToPxInt(context, 30.0F), 0,
                    MediaUtilsKt.dpToPxInt(context, 20.0F));
        }
    }

    /**
     * Uses a pending mode if there is one, sets the scale icon and pushes the mode to the player.
     * Mode 2 and any unlisted value fall back to the adapter icon. For example, pending 6 sets
     * videoMode to 6 and the 18:9 icon, and pendingVideoMode returns to -1.
     */
    public final void updateVideoMode() {
        int pending = this.pendingVideoMode;
        if (pending != -1) {
            videoMode = pending;
            this.pendingVideoMode = -1;
        }
        AppHelper.logDebug(TAG, "updateVideoMode mVideoMode=" + videoMode);
        int resId;
        switch (videoMode) {
            case 0: {
                resId = R.drawable.player_screen_origin;
                break;
            }

            case 1: {
                resId = R.drawable.player_screen_adapter;
                break;
            }

            case 3: {
                resId = R.drawable.player_screen_w;
                break;
            }

            case 4: {
                resId = R.drawable.player_screen_16_9;
                break;
            }

            case 5: {
                resId = R.drawable.player_screen_4_3;
                break;
            }

            case 6: {
                resId = R.drawable.player_screen_18_9;
                break;
            }

            case 7: {
                resId = R.drawable.player_screen_h;
                break;
            }

            default: {
                resId = R.drawable.player_screen_adapter;
                break;
            }
        }

        scaleButton.setImageResource(resId);
        applyVideoModeToPlayer();
    }

    /**
     * presenter.currentSpeed is passed as the scale; the scale button resets both to 1.
     */
    public final void applyVideoModeToPlayer() {
        // Does nothing without a player. The scale and the mode are always pushed together.
        MediaPlayerController player = mediaPlayer;
        if (player != null) {
            player.setScale(presenter.currentSpeed);
            mediaPlayer.setVideoMode(videoMode);
        }
    }

    /**
     * A SubtitleEntity with null or empty translations counts as damaged: a toast is shown, the
     * external subtitle is cleared later and nothing is attached. Otherwise the first entity is
     * cached and sent for translation, but only while no entity is cached yet. The given entity,
     * even null, is then attached.
     */
    @Override
    public void addTimedTextSource(SubtitleEntityBase subtitleEntity) {
        if (subtitleEntity instanceof SubtitleEntity) {
            HashMap<String, List<SubtitleBodyEntity>> body
                    = ((SubtitleEntity) subtitleEntity).translations;
            if (body == null || body.isEmpty()) {
                ToastUtils.show(R.string.player_ui_subtitle_damaged);
                // The clear is posted, so it runs after this callback returns rather than inside
                // it.
                controllerView.post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.setExternalSubtitle("", 0L);
                    }
                });
                return;
            }
        }
        SubtitleTranslateHelper helper = subtitleHelper;
        SubtitleEntity cache = helper.cachedEntity;
        if (subtitleEntity != null && cache == null) {
            if (subtitleEntity instanceof SubtitleEntity) {
                helper.cachedEntity = (SubtitleEntity) subtitleEntity;
            }
            subtitleHelper.translate(subtitleEntity);
        }
        SubtitleManager.attachSubtitle(presenter.sessionTag, subtitleEntity, context, this, subtitleLayout);
    }

    /**
     * Needs both controllerView and titlePart. In control mode 3 the seek bar is left alone, so
     * the disable set by initView stays.
     */
    public void setControlsEnabled(boolean enabled) {
        if (controllerView != null) {
            View view = titlePart;
            if (view != null) {
                view.setEnabled(enabled);
                controlLayout.setEnabled(enabled);
                loadingLayout.setEnabled(enabled);
                ImageView play = playButton;
                if (play != null) {
                    play.setEnabled(enabled);
                }
                ImageView previous = this.previousButton;
                if (previous != null) {
                    previous.setEnabled(enabled);
                }
                ImageView next = nextButton;
                if (next != null) {
                    next.setEnabled(enabled);
                }
                SeekBar bar = this.seekBar;
                if (bar != null && controlMode != 3) {
                    bar.setEnabled(enabled);
                }
            }
        }
    }

    @Override
    public void completeState() {
        View view = noNetworkView;
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
        AdComingView comingView = adComingView;
        if (comingView != null) {
            CountDownTimer timer = comingView.countDownTimer;
            if (timer != null) {
                timer.cancel();
            }
            comingView.setVisibility(View.GONE);
        }
    }

    /**
     * Animates the controller toward VISIBLE or GONE. It does nothing without a callback or while
     * a fade runs. When the screen is locked, only the lock button and a first full hide are
     * handled. When unlocked, a show needs the controls to be hidden, no list and no side panel,
     * and a hide needs them visible. Any other request changes nothing.
     */
    public void setControllerVisibility(final int visibility) {
        if (controlCallback == null) {
            return;
        }
        if (isAnimating) {
            return;
        }
        FrameLayout bubble = bubbleLayout;
        if (bubble != null) {
            // The bubble layout gets the visibility as a system UI change, posted to the next
            // message pass.
            bubble.post(() -> bubbleLayout.dispatchSystemUiVisibilityChanged(visibility));
        }
        // Locked mode keeps subtitles at their base position and handles three cases: a full hide,
        // showing the lock button, or hiding the lock button.
        if (screenLocked) {
            subtitleLayout.setTranslationY(0.0F);
            // First hide while locked: everything except the lock button fades out, views become
            // GONE at the end, and message 5 hides the lock button 3 s later through
            // hideController.
            if (visibility == View.GONE && getControlVisibility() == View.VISIBLE) {
                if (hasLeftTip) {
                    leftTipLayout.setVisibility(visibility);
                }
                touchView.setBackgroundResource(0);
                titlePart.animate().alpha(0.0F).setDuration(300L).start();
                bubbleLayout.animate().alpha(0.0F).setDuration(300L).start();
                orientationButton.animate().alpha(0.0F).setDuration(300L).start();
                if (showAudioButton) {
                    equalizerButton.animate().alpha(0.0F).setDuration(300L).start();
                }
                muteButton.animate().alpha(0.0F).setDuration(300L).start();
                setDownloadVisible(false, true);
                if (ensureRateView()) {
                    rateLayout.animate().alpha(0.0F).setDuration(300L).start();
                    AppHelper.getService(PlayerService.class).bindRateView(rateLayout);
                }
                sleepTimeText.animate().alpha(0.0F).setDuration(300L).start();
                controlLayout.animate().alpha(0.0F).setDuration(300L)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                titlePart.setVisibility(View.GONE);
                                bubbleLayout.setVisibility(View.GONE);
                                controlLayout.setVisibility(View.GONE);
                                orientationButton.setVisibility(View.GONE);
                                if (showAudioButton) {
                                    equalizerButton.setVisibility(View.GONE);
                                }
                                if (ensureRateView()) {
                                    rateLayout.setVisibility(View.GONE);
                                }
                                setDownloadVisible(false, false);
                                muteButton.setVisibility(View.GONE);
                                sleepTimeText.setVisibility(View.GONE);
                                isAnimating = false;
                                // hide the lock button again after a while
                                final Message msg = uiHandler.obtainMessage(5);
                                uiHandler.removeMessages(5);
                                uiHandler.sendMessageDelayed(msg, 3000L);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                isAnimating = true;
                            }
                        }).start();
                MediaUtilsKt.setStatusBarMode(((Activity) context), visibility);
            } else if (visibility == View.VISIBLE && lockButton.getVisibility() == View.GONE) {
                lockButton.setVisibility(View.VISIBLE);
                lockButton.animate().alpha(1.0F).setDuration(300L)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                isAnimating = false;
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                isAnimating = true;
                            }
                        }).start();
            } else if (visibility == View.GONE && lockButton.getVisibility() == View.VISIBLE) {
                lockButton.animate().alpha(0.0F).setDuration(300L)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                lockButton.setVisibility(View.GONE);
                                isAnimating = false;
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                isAnimating = true;
                            }
                        }).start();
            }
            return;
        }
        // Unlocked mode. A show needs hidden controls and no list. A hide needs visible controls.
        boolean isListPlaying = controlCallback.isListShowing();
        boolean controllerVisible = visibility == View.VISIBLE && getControlVisibility() == View.GONE && !isListPlaying;
        boolean controllerInvisible = visibility == View.GONE && getControlVisibility() == View.VISIBLE;
        if (controllerVisible) {
            // An open side panel cancels the show so the controller does not cover it.
            boolean leftVisible = leftPanel != null && leftPanel.isShown();
            boolean rightVisible = rightPanel != null && rightPanel.isShown();
            if (leftVisible || rightVisible) {
                controllerVisible = false;
            }
        }
        if (controllerVisible) {
            if (hasLeftTip) {
                leftTipLayout.setVisibility(visibility);
            }
            titlePart.setVisibility(visibility);
            bubbleLayout.setVisibility(visibility);
            controlLayout.setVisibility(visibility);
            orientationButton.setVisibility(visibility);
            muteButton.setVisibility(visibility);
            // The first call makes the download area visible, and the animated call below fades
            // its alpha to 1.
            setDownloadVisible(true, false);
            titlePart.animate().alpha(1.0F).setDuration(300L).start();
            bubbleLayout.animate().alpha(1.0F).setDuration(300L).start();
            orientationButton.animate().alpha(1.0F).setDuration(300L).start();
            if (showAudioButton) {
                equalizerButton.setVisibility(visibility);
                equalizerButton.animate().alpha(1.0F).setDuration(300L).start();
            }
            setDownloadVisible(true, true);
            muteButton.animate().alpha(1.0F).setDuration(300L).start();

            // The rate layout joins only when ensureRateView allows it, and its view is bound
            // again on each show.
            if (ensureRateView()) {
                rateLayout.setVisibility(visibility);
                rateLayout.animate().alpha(1.0F).setDuration(300L).start();
                AppHelper.getService(PlayerService.class).bindRateView(rateLayout);
            }
            // The sleep time only fades in while a timer runs. Its visibility is set further down.
            if (SleepTimer.isRunning()) {
                sleepTimeText.animate().alpha(1.0F).setDuration(300L).start();
            }
            // The lock button is made visible only if it is not already shown, and its listener is
            // cleared so an old end callback cannot hide it.
            if (!lockButton.isShown()) {
                lockButton.setVisibility(visibility);
                lockButton.animate().alpha(1.0F).setDuration(300L).setListener(null).start();
            }

            // Only this animation drives isAnimating for a show. The other views fade on their
            // own.
            controlLayout.animate().alpha(1.0F).setDuration(300L)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isAnimating = false;
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            isAnimating = true;
                        }
                    }).start();
            if (SleepTimer.isRunning()) {
                sleepTimeText.setVisibility(visibility);
            } else {
                sleepTimeText.setVisibility(View.GONE);
            }
            MediaUtilsKt.setStatusBarMode(((Activity) context), visibility);
            // Subtitles are raised by qb_px_80 in portrait or qb_px_50 in landscape so they sit
            // above the shown controls.
            subtitleLayout.setTranslationY(
                    -context.getResources().getDimensionPixelSize(isPortrait() ? R.dimen.qb_px_80
                            : R.dimen.qb_px_50));
        } else if (controllerInvisible) {
            if (hasLeftTip) {
                leftTipLayout.setVisibility(visibility);
            }
            // On hide the subtitles return to their base position at once, before the fade
            // finishes.
            subtitleLayout.setTranslationY(0.0F);

            rateLayout.animate().alpha(0.0F).setDuration(300L).start();
            bubbleLayout.animate().alpha(0.0F).setDuration(300L).start();
            orientationButton.animate().alpha(0.0F).setDuration(300L).start();
            setDownloadVisible(false, true);
            equalizerButton.animate().alpha(0.0F).setDuration(300L).start();
            muteButton.animate().alpha(0.0F).setDuration(300L).start();

            rateLayout.animate().alpha(0.0F).setDuration(300L).start();
            if (SleepTimer.isRunning()) {
                sleepTimeText.animate().alpha(0.0F).setDuration(300L).start();
            }
            if (lockButton.isShown()) {
                lockButton.animate().alpha(0.0F).setDuration(300L).start();
            }
            titlePart.animate().alpha(0.0F).setDuration(300L).start();

            // Views become GONE only when the control layout's fade ends. Until then isAnimating
            // blocks new requests.
            controlLayout.animate().alpha(0.0F).setDuration(300L)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            titlePart.setVisibility(View.GONE);
                            bubbleLayout.setVisibility(View.GONE);
                            controlLayout.setVisibility(View.GONE);
                            orientationButton.setVisibility(View.GONE);
                            muteButton.setVisibility(View.GONE);
                            if (showAudioButton) {
                                equalizerButton.setVisibility(View.GONE);
                            }
                            setDownloadVisible(false, false);
                            if (ensureRateView()) {
                                rateLayout.setVisibility(View.GONE);
                            }
                            lockButton.setVisibility(View.GONE);
                            sleepTimeText.setVisibility(View.GONE);
                            lockButton.setVisibility(View.GONE);
                            isAnimating = false;
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            isAnimating = true;
                        }
                    }).start();

            // The status bar is left alone while a list is showing.
            if (!isListPlaying) {
                MediaUtilsKt.setStatusBarMode(((Activity) context), visibility);
            }
        }
    }

    @Override
    public void destroy() {
        AdComingView comingView = adComingView;
        if (comingView != null) {
            CountDownTimer timer = comingView.countDownTimer;
            if (timer != null) {
                timer.cancel();
            }
        }
        if (ServiceLocator.get(PlayerUiController.class) != null) {
            ServiceLocator.get(PlayerUiController.class).release(downloadLayout);
        }
        uiHandler.removeMessages(1);
        AppHelper.logDebug(TAG, "onDestroy");
        SubtitleManager.release();
        ((Activity) context).getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        SleepTimer.removeListener(sleepTimeListener);

        GuideStepNavigation.hideGuide((ViewGroup) controllerView);

        if (isSwitchViewShown()) {
            CircleProgressBar circleProgressBar = switchView.findViewById(R.id.circleProgressBar);
            if (circleProgressBar != null) {
                circleProgressBar.setStopAnimator(true);
            }
        }

        SubtitleTranslateHelper helper = subtitleHelper;
        SubtitleLoadingDialog dialog = helper.loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        helper.enabled = false;
    }

    /**
     * Shows the controller now through message 2 and arms a hide after timeout ms. A timeout of 0
     * arms nothing but keeps any hide already pending. Player state 4 removes any pending hide, so
     * the controller stays up. The time is refreshed only when the controller was hidden.
     */
    public void showControllerTimeout(int timeout) {
        AppHelper.logVerbose(TAG, "show(timeout)");
        if (controllerView == null) {
            return;
        }
        if (!isControllerShown) {
            updateTimeDisplay();
        }
        updatePlayButton();
        isControllerShown = true;
        uiHandler.sendEmptyMessage(2);
        MediaPlayerController player = mediaPlayer;
        if (player == null) {
            return;
        }
        if (player.getCurrState() != 4) {
            Message msg = uiHandler.obtainMessage(1);
            if (timeout != 0) {
                uiHandler.removeMessages(1);
                uiHandler.sendMessageDelayed(msg, timeout);
            }
        } else {
            uiHandler.removeMessages(1);
        }
    }

    /**
     * The tip close, start-over and resume handlers each report a play_action event and then hide
     * leftTipLayout, so the tip must have been inflated.
     */
    public void onCloseClick(View view) {
        AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
        event.put("type", "video");
        event.put("act", "click_close");
        event.put("from", "video_play");
        event.report();
        leftTipLayout.setVisibility(View.GONE);
    }

    public void onStartOverClick(View view) {
        AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
        event.put("type", "video");
        event.put("act", "click_startover");
        event.put("from", "video_play");
        event.report();
        // Seeks to the start with mode 2.
        presenter.seekTo(0, 2);
        leftTipLayout.setVisibility(View.GONE);
    }

    @Override
    public SubtitleEntityBase getCC() {
        SubtitleEntity translated = subtitleHelper.translatedEntity;
        if (translated != null) {
            return translated;
        }
        MediaPlayerController player = mediaPlayer;
        if (player != null) {
            return player.getCC();
        }
        return null;
    }

    @Override
    public long getCurrPosition() {
        MediaPlayerController player = mediaPlayer;
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0L;
    }

    @Override
    public long getDuration() {
        MediaPlayerController player = mediaPlayer;
        if (player != null) {
            return player.getDuration();
        }
        return 0L;
    }

    @Override
    public View getView() {
        return controllerView;
    }

    /**
     * Acts on a few settings ids and then always forwards the click to controlCallback. The id 503
     * carries a Float speed in its tag, shown as "1.5x" for 1.5. AB repeat opens repeat type 0 and
     * the recorder opens type 1.
     */
    public void onSettingItemClick(View view) {
        int id = view.getId();
        if (id == R.id.orientation) {
            toggleOrientationLock();
        } else if (id == R.id.video_track_layout) {
            PlayerTouchView touch = this.touchView;
            if (touch != null) {
                touch.setCloseGesture(false);
            }
        } else if (id == 503) {
            hideController();
            Object tag = view.getTag();
            if (tag instanceof Float) {
                float speed = (Float) tag;
                TextView text = rateText;
                if (text != null) {
                    text.setText(speed + "x");
                }
            }
        } else if (id == R.id.player_ab_repeat) {
            openRepeatView(0);
        } else if (id == R.id.player_recorder) {
            openRepeatView(1);
        }
        PlaybackCallback callback = controlCallback;
        if (callback != null) {
            callback.onControllerClick(view);
        }
    }

    @Override
    public void hideController() {
        AppHelper.logVerbose(TAG, "hide");
        Handler handler = uiHandler;
        if (handler == null) {
            return;
        }
        handler.removeMessages(2);
        try {
            setControllerVisibility(View.GONE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        isControllerShown = false;
    }

    @Override
    public void initState() {
        AppHelper.logDebug(TAG, "initState");
        if (controllerView == null) {
            return;
        }
        noNetworkView.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        PlaybackCallback callback = controlCallback;
        if (callback != null && (entryType = callback.getEntryType()) == 1001) {
            videoMode = 1;
        }
        registerSleepTimer();
        if (controllerView == null) {
            PlaybackCallback errorCallback = controlCallback;
            if (errorCallback != null) {
                errorCallback.onError(4099, 4353);
            }
            return;
        }
        PlaybackCallback modeCallback = controlCallback;
        if (modeCallback != null) {
            int mode = modeCallback.getControlMode();
            controlMode = mode;
            if (mode == -1) {
                return;
            }
            if (mode != 0 && mode != 4 && mode != 5) {
                if (previousButton != null) {
                    previousButton.setVisibility(View.GONE);
                }
                if (nextButton != null) {
                    nextButton.setVisibility(View.GONE);
                }
            } else {
                if (previousButton != null) {
                    previousButton.setVisibility(View.VISIBLE);
                }
                if (nextButton != null) {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }

            if (controlMode == 2) { /*no progressBar, no timeText*/
                seekBar.setEnabled(false);
                seekBar.setVisibility(View.INVISIBLE);
                mediaDurationText.setVisibility(View.INVISIBLE);
                playedText.setVisibility(View.INVISIBLE);
            }

            if (controlMode == 3) {
                seekBar.setEnabled(false);
            }
        }
    }

    @Override
    public boolean isInPlaybackState() {
        MediaPlayerController player = mediaPlayer;
        if (player != null) {
            return player.isInPlaybackState();
        }
        return false;
    }

    @Override
    public void onControllerHidden() {
        super.onControllerHidden();
        PlayerFragmentProgress controller = this.pureAudioController;
        if (controller != null) {
            controller.updateVisibility(View.GONE);
            this.pureAudioController.reset();
        }
    }

    /**
     * Compares by reference: the same object as the current video means the end screen exits,
     * otherwise the stored item is played.
     */
    public final void playNextOrExit() {
        VideoInfo2 nextInfo = switchVideoInfo;
        PlayerPresenter playerPresenter = presenter;
        if (nextInfo == playerPresenter.videoInfo) {
            playerPresenter.tryExit();
        } else {
            restartFromSwitch();
        }
    }

    /**
     * Cycles orientationMode. 0 with free rotation goes to 1 and turns auto-rotate off. 0 without
     * free rotation only rotates the screen and stays 0. 1 goes to 2 and rotates. 2 goes back to 0
     * and turns auto-rotate on, ignoring errors. Toasts read the configuration orientation at that
     * moment. The icon is refreshed only when the new mode is 0 or 1.
     */
    public final void toggleOrientationLock() {
        PlayerPresenter playerPresenter = presenter;
        int mode = playerPresenter.orientationMode;
        if (mode != 0) {
            if (mode != 1) {
                if (mode == 2) {
                    playerPresenter.orientationMode = 0;
                    LocalMediaPlayerWrapper wrapper = playerPresenter.playerWrapper;
                    if (wrapper != null) {
                        OrientationHelper helper = wrapper.orientationHelper;
                        if (helper != null) {
                            try {
                                helper.enableAutoRotate();
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                        ToastUtils.show(R.string.player_auto_rotate);
                    }
                }
            } else {
                playerPresenter.orientationMode = 2;
                playerPresenter.rotateScreen();
                if (playerPresenter.context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    ToastUtils.show(R.string.player_portrait_locked);
                } else {
                    ToastUtils.show(R.string.player_landscape_locked);
                }
            }
        } else if (playerPresenter.isFreeRotation()) {
            playerPresenter.orientationMode = 1;
            LocalMediaPlayerWrapper wrapper = playerPresenter.playerWrapper;
            if (wrapper != null) {
                OrientationHelper helper = wrapper.orientationHelper;
                if (helper != null) {
                    helper.disableAutoRotate();
                }
                if (playerPresenter.context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    ToastUtils.show(R.string.player_landscape_locked);
                } else {
                    ToastUtils.show(R.string.player_portrait_locked);
                }
            }
        } else {
            playerPresenter.rotateScreen();
        }
        int newMode = presenter.orientationMode;
        if (newMode == 0 || newMode == 1) {
            updateOrientation();
        }
        orientationToggled = true;
    }

    @Override
    public void onBitrate(long bitrate) {
        this.bitrate = bitrate;
        updateBufferingText(bufferingPercent, R.string.buffering, bitrate);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        this.bufferingPercent = percent;
        if (isVideoReady()) {
            updateBufferingText(percent, R.string.buffering, bitrate);
        }
    }

    /**
     * Dispatches by view id. Most branches report an analytics event, change presenter state or
     * open a dialog, and many end by forwarding the click to controlCallback.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.back_btn) {
            PlaybackCallback callback = controlCallback;
            if (callback != null) {
                callback.onControllerClick(v);
            }
        } else if (id == R.id.scale_button) {
            // Any zoom and scale are reset to 1 first, and the player gets the old mode. The new
            // mode is chosen and applied only when a callback exists.
            touchView.setZoomProcess(1.0F);
            presenter.currentSpeed = 1.0F;
            mediaPlayer.setScale(1.0F);
            mediaPlayer.setVideoMode(videoMode);
            resetFadeOutTimer();
            PlaybackCallback callback = controlCallback;
            if (callback != null) {
                callback.onControllerClick(v);
                AppHelper.logDebug(TAG, "toggleVideoMode mVideoMode=" + videoMode);
                String tip;
                // The scale cycle is 0→1→7→3→4→6→5→0, each step with its own icon, tip and
                // analytics state. Mode 2 or any other value hits the default: the tip is empty
                // and videoMode stays the same.
                switch (videoMode) {
                    case 0: {
                        videoMode = 1;
                        scaleButton.setImageResource(R.drawable.player_screen_adapter);
                        tip = context.getString(R.string.screen_stretch);
                        AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
                        event.put("type", "video");
                        event.put("from", "video_play");
                        event.put("act", "zoom");
                        event.put("state", "3");
                        event.report();
                        break;
                    }
                    case 1: {
                        videoMode = 7;
                        scaleButton.setImageResource(R.drawable.player_screen_h);
                        tip = context.getString(R.string.screen_fill);
                        AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
                        event.put("type", "video");
                        event.put("from", "video_play");
                        event.put("act", "zoom");
                        event.put("state", "4");
                        event.report();
                        break;
                    }
                    case 3: {
                        videoMode = 4;
                        scaleButton.setImageResource(R.drawable.player_screen_16_9);
                        tip = context.getString(R.string.screen_16_9);
                        AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
                        event.put("type", "video");
                        event.put("from", "video_play");
                        event.put("act", "zoom");
                        event.put("state", "6");
                        event.report();
                        break;
                    }
                    case 4: {
                        videoMode = 6;
                        scaleButton.setImageResource(R.drawable.player_screen_18_9);
                        tip = context.getString(R.string.screen_18_9);
                        AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
                        event.put("type", "video");
                        event.put("from", "video_play");
                        event.put("act", "zoom");
                        event.put("state", "7");
                        event.report();
                        break;
                    }
                    case 5: {
                        videoMode = 0;
                        scaleButton.setImageResource(R.drawable.player_screen_origin);
                        tip = context.getString(R.string.screen_origin);
                        AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
                        event.put("type", "video");
                        event.put("from", "video_play");
                        event.put("act", "zoom");
                        event.put("state", "2");
                        event.report();
                        break;
                    }
                    case 6: {
                        videoMode = 5;
                        scaleButton.setImageResource(R.drawable.player_screen_4_3);
                        tip = context.getString(R.string.screen_4_3);
                        AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
                        event.put("type", "video");
                        event.put("from", "video_play");
                        event.put("act", "zoom");
                        event.put("state", "5");
                        event.report();
                        break;
                    }
                    case 7: {
                        videoMode = 3;
                        scaleButton.setImageResource(R.drawable.player_screen_w);
                        tip = context.getString(R.string.screen_fit);
                        AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
                        event.put("type", "video");
                        event.put("from", "video_play");
                        event.put("act", "zoom");
                        event.put("state", "1");
                        event.report();
                        break;
                    }
                    default: {
                        tip = "";
                        break;
                    }
                }
                centerTip.setText(tip);
                centerTip.setVisibility(View.VISIBLE);
                // The centre tip is hidden by message 6 one second later. Repeated clicks restart
                // that delay.
                Message msg = uiHandler.obtainMessage(6);
                uiHandler.removeMessages(6);
                uiHandler.sendMessageDelayed(msg, 1000L);
                PlayerPresenter playerPresenter = presenter;
                int mode = videoMode;
                VideoInfo2 videoInfo = playerPresenter.videoInfo;
                if (videoInfo != null) {
                    // The chosen mode is saved on the video info before it is applied to the
                    // player.
                    videoInfo.videoMode = mode;
                }
                applyVideoModeToPlayer();
            }
            presenter.setRateButtonShown(true);
            if (ensureRateView()) {
                rateLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.play_btn) {
            PlaybackCallback callback = controlCallback;
            if (callback != null) {
                callback.onControllerClick(v);
            }
        } else if (id == R.id.no_network_view) {
            if (LazyUtils.isNetworkAvailable(context)) {
                PlaybackCallback callback = controlCallback;
                if (callback != null) {
                    callback.onControllerClick(v);
                }
            } else {
                Context ctx = context;
                MediaUtilsKt.showShortToast(ctx, ctx.getString(R.string.g_network_error));
            }
        } else if (id == R.id.orientation) {
            resetFadeOutTimer();
            toggleOrientationLock();
            PlaybackCallback callback = controlCallback;
            if (callback != null) {
                callback.onControllerClick(v);
            }
        } else if (id == R.id.lock) {
            AppHelper.logDebug(TAG, "lock");
            // XOR flips screenLocked and keeps the new value for the touch view.
            boolean locked = screenLocked ^= true;
            touchView.setScreenLock(locked);
            // Locking restarts the fade timer, drops message 2 and hides. hideController then
            // reaches the locked branch of setControllerVisibility with the screen already locked.
            if (screenLocked) {
                resetFadeOutTimer();
                uiHandler.removeMessages(2);
                hideController();
                lockButton.setSelected(true);
                lockButton.setImageResource(R.drawable.video_ic_playing_locked);
            } else {
                showController();
                lockButton.setSelected(false);
                lockButton.setImageResource(R.drawable.video_ic_playing_unlock);
            }
            PlaybackCallback callback = controlCallback;
            if (callback != null) {
                callback.onControllerClick(v);
            }
        } else if (id == R.id.ivMute) {
            resetFadeOutTimer();
            PlayerPresenter playerPresenter = presenter;
            // The icon is refreshed from presenter.muted after the toggle, not from its own
            // previous state.
            playerPresenter.toggleMute(playerPresenter.getPlayFrom());
            muteButton.setImageResource(presenter.muted ? R.drawable.video_ic_playing_mute_checked
                    : R.drawable.video_ic_playing_mute_normal);
            PlaybackCallback callback = controlCallback;
            if (callback != null) {
                callback.onControllerClick(v);
            }
        } else if (id == R.id.ivEqualizer) {
            AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
            event.put("type", "video");
            event.put("from", presenter.getPlayFrom());
            event.put("act", "equalizer");
            event.report();

            // Opens the equalizer full screen for the current audio mode, hides the controller and
            // advances the guide to step 7.
            BaseMenuDialogFragment equalizerDialogFragment =
                    EqualizerDialogFragment.newInstance(presenter.audioMode);
            equalizerDialogFragment.setFullScreen(true);
            MediaUtilsKt.showFragmentSimple(equalizerDialogFragment, context);
            presenter.setRateButtonShown(true);
            hideController();
            GuideStepNavigation.nextGuide(presenter.sessionTag, (ViewGroup) controllerView, 7);
        } else if (id == R.id.rate_video) {
            // The speed dialog opens only if the player engine reports speed support. Without a
            // wrapper or engine it counts as unsupported.
            boolean isSwSupported = false;
            final LocalMediaPlayerWrapper playerWrapper = presenter.playerWrapper;
            if (playerWrapper != null) {
                final PlayerEngine playerEngine = playerWrapper.playerEngine;
                if (playerEngine != null) {
                    isSwSupported = playerEngine.isSpeedSupported();
                }
            }
            if (!isSwSupported) {
                ToastUtils.show(R.string.video_tip_sw_not_support);
            } else {
                hideController();
                rateDialog = new VideoRateDialogFragment(context,
                        speedItems, presenter.sessionTag);
                rateDialog.setMoreController(this);
                MediaUtilsKt.showFragmentSimple(rateDialog, context);
                // The dialog gets the shared speedItems list, and its dismissal advances the guide
                // to step 6.
                rateDialog.notifyList(speedItems);
                rateDialog.setOnDismissListener(dialogInterface -> GuideStepNavigation.nextGuide(presenter.sessionTag,
                        (ViewGroup) controllerView, 6));
            }
            presenter.setRateButtonShown(true);
        } else if (id == R.id.music) {
            // Writes the first-click flag only once.
            if (!PreferenceStore.getBoolean("has_click_music", false)) {
                PreferenceStore.putBoolean("has_click_music", true);
            }
            this.isPlaybackPending = false;
            PlayerPresenter playerPresenter = presenter;
            AppHelper.logDebug("QT_PlayerPresenter", "enterVideoToAudioMode");
            // Switching to audio mode only starts when not already in audio mode.
            if (!playerPresenter.audioMode) {
                // A missing playlist is only logged with a new NullPointerException object.
                // Nothing is thrown and the switch is skipped.
                if (playerPresenter.playlistController == null) {
                    PlaylistModel model;
                    AppHelper.logError(PlayerPresenter.class.getSimpleName(), "player list null!!!!",
                            new NullPointerException((model = playerPresenter.playlistController) != null
                                    ? model.toString() : "PlayerModel null"));
                } else {
                    // Copies the playlist, keeps the items that can play as audio, and moves the
                    // index back by the number of skipped items before it. Example: A ok, B not, C
                    // current, D ok with currentIndex 2 gives [A, C, D] and index 1. If C itself
                    // were not playable, the list would be [A, D] and index 1 would land on D.
                    ArrayList<VideoInfo2> list = new ArrayList<>();
                    playerPresenter.savedPlaylist = list;
                    list.addAll(playerPresenter.playlistController.videoList);
                    ActionReporter.report("video_to_music_count");
                    playerPresenter.audioPlaylist = new ArrayList<>();
                    int size = playerPresenter.savedPlaylist.size();
                    int currentIndex = playerPresenter.playlistController.currentIndex;
                    int skippedBefore = 0;
                    for (int i = 0; i < size; i++) {
                        VideoInfo2 info = playerPresenter.savedPlaylist.get(i);
                        if (info.canPlayAsAudio()) {
                            playerPresenter.audioPlaylist.add(info);
                        } else if (i < currentIndex) {
                            skippedBefore++;
                        }
                    }
                    // The player is reset before the playlist model gets the audio list.
                    playerPresenter.playerWrapper.reset(null, false);
                    PlaylistModel model = playerPresenter.playlistController;
                    model.currentIndex = currentIndex - skippedBefore;
                    model.updateVideoList(playerPresenter.audioPlaylist);
                    AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
                    event.put("type", "video");
                    event.put("from", "video_play");
                    event.put("act", "video_audio");
                    event.report();
                    Context presenterContext = playerPresenter.context;
                    // Needs an Activity context and video info. It saves the current position and
                    // duration, sets audio and background flags, destroys with the reason
                    // "to_audio" and prepares again with the same video info.
                    if (presenterContext instanceof Activity && playerPresenter.videoInfo != null) {
                        VideoPlayerService.startPlayer(presenterContext, playerPresenter.sessionTag, true);
                        LocalMediaPlayerWrapper wrapper = playerPresenter.playerWrapper;
                        if (wrapper != null) {
                            playerPresenter.videoInfo.position = wrapper.getCurrentPosition();
                            playerPresenter.videoInfo.duration = playerPresenter.playerWrapper.getDuration();
                        }
                        playerPresenter.audioMode = true;
                        playerPresenter.backgroundRequested = true;
                        playerPresenter.performDestroy("to_audio");
                        playerPresenter.preparePlayerInfo(playerPresenter.context, playerPresenter.playerUi,
                                playerPresenter.videoInfo);
                        ToastUtils.show(R.string.video_turn_on_background_play);
                    }
                }
            }
            presenter.setRateButtonShown(true);
            // Subtitles are hidden in audio mode. The back-to-video click shows them again.
            subtitleLayout.setVisibility(View.GONE);

            controllerView.post(() -> GuideStepNavigation.nextGuide(presenter.sessionTag,
                    (ViewGroup) controllerView, 3));
        } else if (id == R.id.video_list) {
            // The playlist and subtitle dialogs open only while a callback is set.
            if (controlCallback == null) {
                return;
            }
            playlistDialog = VideoListDialogFragment.newInstance(presenter.sessionTag);
            playlistDialog.setFullScreen(true);
            MediaUtilsKt.showFragmentSimple(playlistDialog, context);
            AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
            event.put("type", "video");
            event.put("from", presenter.getPlayFrom());
            event.put("act", "playlist");
            event.report();
            hideController();
        } else if (id == R.id.ivSubTitle) {
            if (controlCallback == null) {
                return;
            }
            AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
            event.put("type", "video");
            event.put("from", presenter.getPlayFrom());
            event.put("act", "subtitle");
            event.report();
            ActionReporter.report("subtitle_count");
            SubtitleSettingDialogFragment subtitleSettingDialog =
                    SubtitleSettingDialogFragment.newInstance(presenter.sessionTag);
            subtitleSettingDialog.setFullScreen(true);
            // The dialog's offset and customization changes go straight to the static subtitle
            // handlers below.
            subtitleSettingDialog.setUpdateOffsetListener(VideoControllerView::onSubtitleOffsetUpdated);
            subtitleSettingDialog.setCustomizationListener(VideoControllerView::onSubtitleCustomized);
            MediaUtilsKt.showFragmentSimple(subtitleSettingDialog, context);

            hideController();
            // Storing the click turns the subtitle tip off for later sessions too.
            MediaUtilsKt.setBooleanSetting("click_subtitle", true);
            subtitleButton.setNeedTip(false);
        } else if (id == R.id.previous_btn || id == R.id.next_btn) {
            PlaybackCallback callback = controlCallback;
            if (callback != null) {
                callback.onControllerClick(v);
            }
        } else if (id == R.id.player_enter_float_screen) {
            GuideStepNavigation.nextGuide(presenter.sessionTag, (ViewGroup) controllerView, 2);
            PlaybackCallback callback = controlCallback;
            if (callback != null) {
                callback.onControllerClick(v);
            }
        } else if (id == R.id.video_More) {
            // Creates a new settings dialog on each click with the session tag in its arguments,
            // stores it on the helper and shows it from the helper's context. Its dismissal
            // advances the guide to step 8.
            moreButton.setNeedTip(false);
            SettingsMenuHelper helper = settingsMenuHelper;
            if (helper != null) {
                String menuSessionTag = helper.sessionTag;
                VideoSettingDialogFragment fragment = new VideoSettingDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("session_tag", menuSessionTag);
                fragment.setArguments(bundle);
                helper.dialog = fragment;
                fragment.setVideoSettingListener(helper);
                VideoSettingDialogFragment settingDialog = helper.dialog;
                if (settingDialog != null) {
                    Context menuContext = helper.contentView.getContext();
                    MediaUtilsKt.showFragmentSimple(settingDialog, menuContext);
                }
                BaseDialogFragment shownDialog = settingsMenuHelper.dialog;
                if (shownDialog != null) {
                    shownDialog.setOnDismissListener(dialogInterface -> GuideStepNavigation.nextGuide(
                            presenter.sessionTag, (ViewGroup) controllerView, 8));
                }
            }
            hideController();
            AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
            event.put("type", "video");
            event.put("from", presenter.getPlayFrom());
            event.put("act", "more");
            event.report();
        } else if (id == R.id.tvBackToVideo) {
            // Leaving audio mode restores subtitles, clears any pending show and advances the
            // guide to step 4.
            ToastUtils.show(R.string.video_turn_off_background_play);
            presenter.backToVideoMode(false);
            subtitleLayout.setVisibility(View.VISIBLE);
            this.isPlaybackPending = false;
            hideController();
            GuideStepNavigation.nextGuide(presenter.sessionTag, (ViewGroup) controllerView, 4);
        } else if (id == R.id.tvDownload) {
            PlayerPresenter playerPresenter = presenter;
            // A playable item is opened in the music player, otherwise MP3 conversion is offered.
            if (playerPresenter.isPlayable()) {
                AppHelper.logDebug("QT_PlayerPresenter", "openInMusic");
                AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
                event.put("type", "video");
                event.put("from", "audio_play");
                event.put("act", "open_in_music");
                event.report();
                VideoInfo2 videoInfo = playerPresenter.videoInfo;
                // Items of 5000 ms or less are refused unless the path ends in ".flv". For example
                // 4000 ms with ".mp4" shows the too-short toast.
                if (videoInfo.duration <= 5000L && !videoInfo.path.endsWith(".flv")) {
                    ToastUtils.show(R.string.tip_video_transform_audio_too_short);
                } else {
                    // The pending flag is set and playback paused before PlayerService opens the
                    // file, with titles derived from the path.
                    playerPresenter.openInMusicPending = true;
                    playerPresenter.playerWrapper.pause();
                    PlayerService playerService = ServiceLocator.get(PlayerService.class);
                    if (playerService != null) {
                        Context presenterContext = playerPresenter.context;
                        String path = playerPresenter.videoInfo.path;
                        playerService.openInMusic(presenterContext, path, AudioTitles.fromPath(path),
                                OpenInMusicCallback.INSTANCE);
                    }
                }
            } else {
                // The stored count rises only while it is below 2. The event fires on the click
                // that takes it from 1 to 2, so it fires at most once.
                if (MediaUtilsKt.getClickDownloadCount() < 2) {
                    PreferenceStore.putInt("click_download_music_count",
                            MediaUtilsKt.getClickDownloadCount() + 1);
                    if (MediaUtilsKt.getClickDownloadCount() == 2) {
                        AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
                        event.put("type", "video");
                        event.put("from", "audio_play");
                        event.put("act", "video_audio_dl_second");
                        event.report();
                    }
                }
                if (Mp3ConvertDialog.canUseMp3Converter(playerPresenter.context, () -> playerPresenter.onConvertStart())) {
                    // After a successful conversion, if the item has become playable, the pure
                    // audio button switches to "open in music".
                    new Mp3ConvertDialog(context, playerPresenter.videoInfo.path, "video_play").show((converted, path) -> {
                        if (converted && playerPresenter.isPlayable()) {
                            TextView downloadTextView = ensurePureAudioLayout().findViewById(R.id.tvDownload);
                            downloadTextView.setText(R.string.open_in_music);
                            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(downloadTextView,
                                    context.getResources().getDrawable(R.drawable.video_ic_open_in_music), null, null,
                                    null);
                        }
                        return null;
                    });
                }
            }
        } else if (id == R.id.flRate) {
            // The rate button is hidden for good through the presenter, the rate page is opened
            // and playback is paused.
            presenter.setRateButtonShown(false);
            rateLayout.setVisibility(View.GONE);
            AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("rate_guide");
            event.put("from", "video_play");
            event.put("act", "click_rate");
            event.report();
            PlayerService playerService = ServiceLocator.get(PlayerService.class);
            if (playerService != null) {
                playerService.openRate(context, "video_play");
            }
            presenter.pause();
        }
    }

    @Override
    public void onMediaInfoBufferingEnd() {
        // Buffering end cancels a still-pending start message, so buffering shorter than one
        // second never shows an indicator.
        uiHandler.removeMessages(262);
        uiHandler.sendEmptyMessage(263);
    }

    @Override
    public void onMediaInfoBufferingStart() {
        // The buffering indicator appears only if buffering is still going after 1000 ms.
        uiHandler.sendEmptyMessageDelayed(262, 1000L);
    }

    @Override
    public void onSubtitleCues(List<SubtitleCue> cues) {
        SubtitleManager.showCues(presenter.sessionTag, cues, subtitleLayout, false);
    }

    /**
     * When a sleep timer is running, both the countdown text listener and the presenter's pause
     * listener are added. Otherwise only the text is hidden.
     */
    public final void registerSleepTimer() {
        if (SleepTimer.isRunning()) {
            SleepTimer.addListener(sleepTimeListener);
            PlayerPresenter playerPresenter = presenter;
            if (SleepTimer.isRunning()) {
                SleepTimer.addListener(playerPresenter.pauseOnCountdownEnd);
            } else {
                SleepTimer.removeListener(playerPresenter.pauseOnCountdownEnd);
            }
        } else if (sleepTimeText != null) {
            sleepTimeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void pauseState() {
        AppHelper.logDebug(TAG, "pauseState");
        if (controllerView != null && playButton != null) {
            noNetworkView.setVisibility(View.GONE);
            playButton.setImageResource(R.drawable.player_play);
            SubtitleManager.pause();
            if (presenter.audioMode) {
                ObjectAnimator animator = this.coverRotateAnimator;
                if (animator != null) {
                    animator.cancel();
                    this.coverRotateAnimator = null;
                }
            }
        }
    }

    @Override
    public void playErrorState() {
        AppHelper.logDebug(TAG, "playErrorState");
        if (controllerView == null) {
            return;
        }
        setControlsEnabled(true);
        noNetworkView.setVisibility(View.GONE);
        Context ctx = context;
        String networkType = "unknown";
        try {
            networkType = LazyUtils.getNetworkType(ctx);
        } catch (Exception e) {
            // keep "unknown"
        }
        boolean connected = false;
        try {
            connected = !networkType.endsWith("unknown");
        } catch (Exception e) {
            // treat as not connected
        }
        if (!connected && context != null && controllerView != null) {
            noNetworkView.setVisibility(View.VISIBLE);
            // hide the controller so that the seekbar does not keep flickering on a network error
            hideController();
        }
    }

    @Override
    public void playingState() {
        AppHelper.logDebug(TAG, "playingState");
        if (this.controllerView == null) {
            return;
        }

        playButton.setImageResource(R.drawable.player_pause);
        setControlsEnabled(true);
        SubtitleOffsetListener renderer = SubtitleManager.renderer;
        if (renderer != null) {
            renderer.start();
        }
        if (presenter.audioMode) {
            ObjectAnimator animator = this.coverRotateAnimator;
            if (animator != null) {
                animator.cancel();
                this.coverRotateAnimator = null;
            }

            View coverBg = ensurePureAudioLayout().findViewById(R.id.flCoverBg);

            // Starts at the current angle and ends 360 degrees later, so a paused cover resumes
            // where it stopped. The null interpolator makes it linear, at one turn every 20 s,
            // repeating forever.
            this.coverRotateAnimator = ObjectAnimator.ofFloat(
                    coverBg,
                    View.ROTATION,
                    coverBg.getRotation(),
                    coverBg.getRotation() + 360.0F);
            this.coverRotateAnimator.setDuration(20000L);
            this.coverRotateAnimator.setInterpolator(null);
            this.coverRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            this.coverRotateAnimator.start();
        }
        // A pending request, or an already visible controller that is not fading, triggers
        // showController. That also restarts the hide timer.
        if (isPlaybackPending
                || (getControlVisibility() == View.VISIBLE && !isAnimating)) {
            isPlaybackPending = false;
            showController();
        }
        adContainer.removeAllViews();
        adContainer.setVisibility(View.GONE);
    }

    @Override
    public void prepareState() {
        AppHelper.logDebug(TAG, "prepareState");
        if (controllerView == null) {
            return;
        }
        noNetworkView.setVisibility(View.GONE);
        setControlsEnabled(false);
    }

    /**
     * Clears the tag on the switch ad view so the next countdown does not reuse an old ad.
     */
    public final void clearSwitchAdTag() {
        View view = switchView;
        if (view != null) {
            FrameLayout flVideoSwitch = view.findViewById(R.id.flVideoSwitch);
            if (flVideoSwitch != null) {
                View ad = flVideoSwitch.findViewById(R.id.clAd);
                if (ad != null) {
                    ad.setTag(null);
                }
            }
        }
    }

    /**
     * Compares by reference with the current video, in the same way playNextOrExit does.
     */
    public final String getPageKey() {
        if (switchVideoInfo == presenter.videoInfo) {
            return "play_exit";
        }
        return "play_next_priview";
    }

    @Override
    public void renderedFirstFrame() {
        int brightness = presenter.getBrightness();
        WindowManager.LayoutParams attributes = ((Activity) context).getWindow().getAttributes();
        float percent = (float) brightness / BrightnessUtils.getMaxBrightness();
        if (percent >= 0.0F && percent <= 1.0F) {
            attributes.screenBrightness = percent;
        }
        ((Activity) context).getWindow().setAttributes(attributes);
        youtubeWatermark.setVisibility(View.GONE);
        // A thumbnail that is not already gone fades out over 300 ms, and ThumbnailFadeListener
        // handles the end.
        if (thumbnailImage.getVisibility() != View.GONE) {
            thumbnailImage.animate().alpha(0.0F).setDuration(300L).setListener(
                    new ThumbnailFadeListener(this));
        }
        VideoInfo2 videoInfo = presenter.videoInfo;
        if (videoInfo != null) {
            MediaPlayerController player = mediaPlayer;
            if (player != null) {
                // The duration from the player overwrites the one in video info and becomes the
                // seek bar maximum.
                videoInfo.duration = player.getDuration();
                seekBar.setMax(mediaPlayer.getDuration());
            }
        }
    }

    @Override
    public void reset() {
        hasSetupRotation = false;
        final PlayerService playerService = ServiceLocator.get(PlayerService.class);
        if (playerService != null) {
            showAudioButton = playerService.isEqualizerEnabled() && !presenter.isYoutubeVideo();
        } else {
            showAudioButton = !presenter.isYoutubeVideo();
        }

        VideoInfo2 videoInfo = presenter.videoInfo;
        if (videoInfo != null) {
            // The stored duration and position are cast to int, so they must fit an int number of
            // milliseconds.
            seekBar.setMax((int) videoInfo.duration);
            seekBar.setProgress((int) videoInfo.position);
            mediaDurationText.setText(formatTime((int) videoInfo.duration));
            playedText.setText(formatTime((int) videoInfo.position));
        }
        setupDownloadCallbacks();
        // Only while the controls are visible are the equalizer and rate buttons re-evaluated for
        // the new item.
        if (getControlVisibility() == View.VISIBLE) {
            if (showAudioButton) {
                equalizerButton.setVisibility(View.VISIBLE);
            } else {
                equalizerButton.setVisibility(View.GONE);
            }
            if (ensureRateView()) {
                rateLayout.setVisibility(View.VISIBLE);
            } else {
                rateLayout.setVisibility(View.GONE);
            }
        }

        // A fade cut short by the reset leaves the controller in the fully hidden state with the
        // status bar mode for GONE.
        if (isAnimating) {
            titlePart.setVisibility(View.GONE);
            bubbleLayout.setVisibility(View.GONE);
            controlLayout.setVisibility(View.GONE);
            orientationButton.setVisibility(View.GONE);
            lockButton.setVisibility(View.GONE);
            muteButton.setVisibility(View.GONE);
            equalizerButton.setVisibility(View.GONE);
            setDownloadVisible(false, false);
            rateLayout.setVisibility(View.GONE);
            isAnimating = false;
            MediaUtilsKt.setStatusBarMode(((Activity) context), View.GONE);
        }
        // A visible controller restarts its refresh loop, with any queued message 2 dropped first.
        if (getControlVisibility() == View.VISIBLE) {
            uiHandler.removeMessages(2);
            uiHandler.sendEmptyMessage(2);
        }

        AppHelper.logDebug(TAG, "reset");
        initSpeedList();
        noNetworkView.setVisibility(View.GONE);
        PlayerTouchView touch = this.touchView;
        // Turns off the touch view's progress swipe flag and returns zoom to 1 for the new item.
        touch.progressSwipe = false;
        touch.setZoomProcess(1.0F);
        updateScaleButton();

        SubtitleManager.release();

        // Besides hiding and resetting, the pure audio progress loses its callback and its running
        // flag.
        PlayerFragmentProgress controller = this.pureAudioController;
        if (controller != null) {
            controller.updateVisibility(View.GONE);
            this.pureAudioController.reset();
            PlayerFragmentProgress progress = this.pureAudioController;
            progress.callback = null;
            progress.running = false;
        }

        // Audio mode shows the pure audio screen and hides the music, subtitle, scale and float
        // buttons. Video mode hides that screen and stops the cover rotation.
        if (presenter.audioMode) {
            ensurePureAudioLayout().setVisibility(View.VISIBLE);
            updatePureAudioViews();
            musicButton.setVisibility(View.GONE);
            subtitleButton.setVisibility(View.GONE);
            scaleButton.setVisibility(View.GONE);
            floatScreenButton.setVisibility(View.GONE);
        } else {
            ViewGroup audioLayout = pureAudioLayout;
            if (audioLayout != null) {
                audioLayout.setVisibility(View.GONE);
                ObjectAnimator animator = this.coverRotateAnimator;
                if (animator != null) {
                    animator.cancel();
                    this.coverRotateAnimator = null;
                }
            }
        }
        updateDownloadButton();
        if (ensureRateView() && playerService != null) {
            playerService.bindRateView(rateLayout);
        }
        updateSubtitleButton();

        clearSwitchAdTag();
        VideoRecorderView recorder = this.recorderView;
        if (recorder != null) {
            recorder.hide();
        }
        // Repeat mode is left, and an active A-B repeat is ended with the reason "new_video".
        if (repeatActive) {
            exitRepeatMode();
        }
        if (hasLeftTip) {
            presenter.exitAbRepeat("new_video");
        }
    }

    /**
     * The stub is chosen by the current rotation, but both constraint sets are cloned from their
     * layout resources, so later orientation changes can switch between them without inflating
     * again.
     */
    public final ConstraintLayout ensurePureAudioLayout() {
        if (pureAudioLayout == null) {
            ViewStub viewStub = isPortrait()
                    ? (ViewStub) controllerView.findViewById(R.id.view_stub_pure_audio_portrait)
                    : (ViewStub) controllerView.findViewById(R.id.view_stub_pure_audio_land);
            pureAudioLayout = (ConstraintLayout) viewStub.inflate();
            portraitConstraints = new ConstraintSet();
            landscapeConstraints = new ConstraintSet();
            portraitConstraints.clone(context, R.layout.layout_pure_audio_portrait);
            landscapeConstraints.clone(context, R.layout.layout_pure_audio_land);
            updatePureAudioViews();
        }
        return pureAudioLayout;
    }

    @Override
    public void setControllerCallback(PlayerCallback cb) {
        if (cb instanceof PlaybackCallback) {
            controlCallback = (PlaybackCallback) cb;
            touchView.setMIControllerTouchCallBack((PlaybackControl) cb);
            // the touch view reads the position and duration for its seek swipe from the player
            touchView.setMOnControllerListener(mediaPlayer);
        }
    }

    @Override
    public void showVideoSwitchView(VideoInfo2 nextInfo, int position) {
        GuideStepNavigation.hideGuide((ViewGroup) controllerView);
        switchVideoInfo = nextInfo;
        switchPosition = position;
        DialogFragment listDialog = playlistDialog;
        if (listDialog != null) {
            listDialog.dismissAllowingStateLoss();
        }
        if (switchView == null) {
            ViewStub viewStub = controllerView.findViewById(R.id.view_stub_switch_next);
            if (viewStub == null) {
                uiHandler.sendEmptyMessage(263);
                return;
            }
            switchView = viewStub.inflate();
        }
        switchView.setVisibility(View.VISIBLE);
        touchView.setVisibility(View.GONE);
        hideController();
        startSwitchCountdown((CircleProgressBar) null);
        uiHandler.sendEmptyMessage(263);
    }

    /**
     * The hide callback restores subtitles, ends recording mode, reapplies the video mode, removes
     * the surface offset and shows the controller.
     */
    public final VideoRecorderView ensureRecorderView() {
        if (recorderView == null) {
            ViewStub viewStub = controllerView.findViewById(R.id.view_stub_recorder);
            recorderView = (VideoRecorderView) viewStub.inflate();
            recorderView.setSessionTag(presenter.sessionTag);
            recorderView.setOnHideCallback(() -> {
                setSubtitleLayoutVisible(true);
                isRecording = false;
                applyVideoModeToPlayer();
                mediaPlayer.setTranslation(0.0F, 0.0F);
                showController();
                return null;
            });
        }
        return recorderView;
    }

    public final VideoRepeatView ensureRepeatView() {
        if (repeatView == null) {
            ViewStub viewStub = controllerView.findViewById(R.id.view_stub_repeat);
            repeatView = (VideoRepeatView) viewStub.inflate();
            repeatView.setSessionTag(presenter.sessionTag);
        }
        return repeatView;
    }

    /**
     * Reports VISIBLE while controlLayout does not exist, so callers treat an uninflated
     * controller as shown.
     */
    public int getControlVisibility() {
        View view = controlLayout;
        if (view != null) {
            return view.getVisibility();
        }
        return View.VISIBLE;
    }

    public void exitRepeatMode() {
        // Always exits with 0.
        ensureRepeatView().exit(0);
    }

    /** A side panel (left or right) is open over the video. */
    public boolean isPanelShowing() {
        return (leftPanel != null && leftPanel.isShown()) || (rightPanel != null && rightPanel.isShown());
    }

    /**
     * Hides whichever side panels exist.
     */
    public void hidePanel() {
        if (leftPanel != null) {
            leftPanel.setVisibility(View.GONE);
        }
        if (rightPanel != null) {
            rightPanel.setVisibility(View.GONE);
        }
    }

    /**
     * The hide is animated because a delayed transition starts on the tip layout first.
     */
    public void hideLeftTip() {
        LinearLayout tipLayout = leftTipLayout;
        if (tipLayout != null) {
            TransitionManager.beginDelayedTransition(tipLayout);
            leftTipLayout.setVisibility(View.GONE);
        }
    }

    public final void updateDownloadButton() {
        // With permission and video info, the video is bound to the download controller, and the
        // download area is shown only if the controls are visible. Otherwise it is hidden.
        if (isDownloadAllowed() && presenter.videoInfo != null) {
            PlayerUiController uiController = ServiceLocator.get(PlayerUiController.class);
            if (uiController != null) {
                uiController.bind(presenter.videoInfo);
            }
            if (getControlVisibility() == View.VISIBLE) {
                setDownloadVisible(true, false);
            }
        } else {
            setDownloadVisible(false, false);
        }
    }

    /**
     * Registers two callbacks: one shows or hides the controller on request, the other stores
     * whether download display is enabled.
     */
    public final void setupDownloadCallbacks() {
        PlayerUiController uiController = ServiceLocator.get(PlayerUiController.class);
        if (uiController != null) {
            uiController.setup(presenter.sessionTag, downloadLayout, new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean shown) {
                    if (shown) {
                        showController();
                    } else {
                        hideController();
                    }
                    return null;
                }
            }, new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean enabled) {
                    downloadEnabled = enabled;
                    return null;
                }
            });
        }
    }

    public void setSubtitleLayoutVisible(boolean visible) {
        subtitleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isSubtitleEnabled() {
        return GuideStepNavigation.isGuideActive(presenter.sessionTag);
    }

    /**
     * Sets both the icon and the selected state, unlike the mute click, which sets only the icon.
     */
    public void setMuteIcon(boolean muted) {
        muteButton.setImageResource(muted ? R.drawable.video_ic_playing_mute_checked
                : R.drawable.video_ic_playing_mute_normal);
        muteButton.setSelected(muted);
    }

    /**
     * Adds a sign to the formatted absolute value: -1500 becomes "-" plus formatTime(1500), and 0
     * gets "+".
     */
    public final String formatTimeOffset(long timeMs) {
        String value = formatTime((int) Math.abs(timeMs));
        return timeMs < 0L ? "-" + value : "+" + value;
    }

    public void showAdComing(final int adType) {
        // Does nothing while the next-video screen is up. A visible controller is hidden first and
        // the call retries after 500 ms. The ad view is added only while controllerView is
        // attached to a parent.
        if (isSwitchViewShown()) {
            return;
        }
        if (isControllerShown) {
            hideController();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAdComing(adType);
                }
            }, 500L);
            return;
        }
        View root = this.controllerView;
        if (root != null && root.getParent() != null) {
            if (adComingView == null) {
                adComingView = new AdComingView(this.controllerView.getContext());
            }
            ViewGroup llRightContainer = this.controllerView.findViewById(R.id.llRightContainer);
            // Closing gestures are turned off while the notice is shown and turned on again when
            // its countdown finishes.
            touchView.setCloseGesture(true);
            AdComingView comingView = adComingView;
            FrameLayout parentView = (FrameLayout) this.controllerView;
            int right = llRightContainer.getRight();
            comingView.rightMargin = right;
            // Both specs use UNSPECIFIED mode, so the measured width is the view's own wanted
            // width, which the slide-in needs.
            comingView.measure(View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.UNSPECIFIED));
            // Added to the controller only once and reused later.
            if (parentView.indexOfChild(comingView) < 0) {
                parentView.addView(comingView, comingView.createLayoutParams());
            }
            comingView.adType = adType;
            comingView.updateContent();
            int measuredWidth = comingView.getMeasuredWidth();
            // slide in from the right edge
            comingView.setTranslationX(comingView.getDimension(R.dimen.qb_px_16) + measuredWidth);
            // Slides from the right edge to 0 over 600 ms and overshoots a little.
            // AdComingAnimatorListener handles the end.
            comingView.animate().translationX(0.0F).setDuration(600L).setInterpolator(new OvershootInterpolator())
                    .setListener(new AdComingAnimatorListener(comingView, adType)).start();
            // When the countdown finishes, the overlay is dismissed and playback paused.
            adComingView.setOnCountDownFinish(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    touchView.setCloseGesture(false);
                    ServiceLocator.get(PlayerOverlay.class).dismiss();
                    presenter.pause();
                    return null;
                }
            });
        }
    }

    public void onResumeClick(int resumePosition, View view) {
        AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
        event.put("type", "video");
        event.put("act", "click_resume");
        event.put("from", "video_play");
        event.report();
        // Seeks to the resume position with mode 2.
        presenter.seekTo(resumePosition, 2);
        leftTipLayout.setVisibility(View.GONE);
    }

    /**
     * Type 0 opens A-B repeat and type 1 the recorder, which shrinks the video to 288 by 162 dp
     * (16:9), hides subtitles and sets recording. Both types hide the content layer and prepare a
     * clip of the current file before showing the repeat view.
     */
    public final void openRepeatView(int type) {
        contentLayout.setVisibility(View.GONE);
        repeatActive = true;
        if (type == 1) {
            setSubtitleLayoutVisible(false);
            isRecording = true;
            mediaPlayer.setVideoSize(DisplayUtils.dpToPx(288), DisplayUtils.dpToPx(162));
            // The offset is posted, so the repeat view has been laid out before its vertical
            // offset is read.
            ensureRepeatView().post(() -> mediaPlayer.setTranslation(0.0F,
                    ensureRepeatView().getTextureViewVerticalOffset()));
            // When recording starts, playback seeks to the start time and pauses. The recorder
            // view then gets the range and the player's surface.
            ensureRepeatView().setRecordStartCallback((recordType, startMs, endMs) -> {
                presenter.pause();
                int typeValue = recordType;
                long start = startMs;
                long end = endMs;
                setSubtitleLayoutVisible(false);
                ensureRecorderView().setVisibility(View.VISIBLE);
                isRecording = true;
                if (mediaPlayer != null) {
                    presenter.seekTo((int) start, 2);
                    presenter.pause();
                    ensureRecorderView().setDataResizeTextureView(typeValue, start, end,
                            mediaPlayer.getSurfaceView());
                }
                return null;
            });
        }
        VideoRepeatView view = ensureRepeatView();
        // Lets the repeat view poll the current position, which is 0 without a player.
        VideoRepeatView.PositionCallback callback = new VideoRepeatView.PositionCallback() {
            public long getCurrentPosition() {
                return VideoControllerView.this.getCurrPosition();
            }
        };
        PlayerPresenter repeatPresenter = view.presenter;
        VideoInfo2 videoInfo = repeatPresenter.videoInfo;
        // Without video info the repeat view is never set up or shown, though the content layer
        // stays hidden.
        if (videoInfo != null) {
            view.videoDuration = videoInfo.duration;
            // A clip prepare failure is printed, and the view still pauses for the clip and is
            // shown.
            try {
                repeatPresenter.prepareClip(videoInfo.path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            view.presenter.pauseForClip();
            view.positionCallback = callback;
            view.setType(type);
            view.post(new RepeatViewShowRunnable(view));
        }
    }

    @Override
    public void releaseSubtitle() {
        SubtitleManager.release();
        SubtitleTranslateHelper helper = subtitleHelper;
        helper.cachedEntity = null;
        helper.translatedEntity = null;
    }

    /** A-B repeat has started: its tip takes the left tip, and stays (a resume tip's timed hide is dropped). */
    public void onAbRepeatStart() {
        // The tip is inflated if needed before the pending callback is removed.
        ensureLeftTip();
        leftTipLayout.removeCallbacks(pendingRunnable);
    }

    /**
     * Hides the tip and controller, enters repeat mode with "reselect" as the source, prepares the
     * clip again and shows the repeat view with its mask fully opaque.
     */
    public void onAbRepeatReselect(View view) {
        AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("AB_repeat");
        event.put("act", "reselect");
        event.report();
        leftTipLayout.setVisibility(View.GONE);
        hideController();
        contentLayout.setVisibility(View.GONE);
        repeatActive = true;
        VideoRepeatView repeat = ensureRepeatView();
        repeat.from = "reselect";
        repeat.presenter.pauseForClip();
        PlayerPresenter playerPresenter = repeat.presenter;
        VideoInfo2 videoInfo = playerPresenter.videoInfo;
        try {
            playerPresenter.prepareClip(videoInfo.path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View maskView = repeat.maskView;
        if (maskView != null) {
            maskView.setAlpha(1.0F);
        }
        repeat.setVisibility(View.VISIBLE);
    }

    /**
     * A new offset goes to the current renderer. Without one it is ignored.
     */
    public static Unit onSubtitleOffsetUpdated(Long offset) {
        long offsetMs = offset;
        SubtitleOffsetListener renderer = SubtitleManager.renderer;
        if (renderer != null) {
            renderer.applyDelay(offsetMs);
        }
        return null;
    }

    public static Unit onSubtitleCustomized(SubtitleCustomization customization) {
        SubtitleManager.applyCustomization(customization);
        return null;
    }

    /**
     * Hides or shows the ad view and its spacer together on the switch screen.
     */
    public final void setVideoSwitchVisibility(int visibility) {
        View view = switchView;
        if (view != null) {
            View clAd = view.findViewById(R.id.clAd);
            if (clAd != null) {
                clAd.setVisibility(visibility);
            }
            View switchSpace = switchView.findViewById(R.id.switchSpace);
            if (switchSpace != null) {
                switchSpace.setVisibility(visibility);
            }
        }
    }

    /**
     * Joins the label, two spaces, the percentage and an ellipsis, then adds the bitrate if one is
     * known. Below 1024 it shows kb, otherwise divides by 1024 with two decimals. For example 45
     * and 2048 give "<label>  45%… (2.00Mb/s)", and 512 gives "(512kb/s)".
     */
    public final void updateBufferingText(int percent, int msgResId, long bitrate) {
        String message = context.getString(msgResId) + "  " + percent + "%\u2026 ";
        // 展示码率
        if (bitrate > 0L) {
            String bitrateText;
            if (bitrate < 1024L) {
                bitrateText = bitrate + "kb";
            } else {
                bitrateText = String.format("%.2f", Float.valueOf(bitrate / 1024.0F)) + "Mb";
            }
            message = message + "(" + bitrateText + "/s)";
        }
        bufferingPercentText.setText(message);
    }

    /**
     * With animate set, only the alpha changes and the visibility stays as it is, so a GONE area
     * needs a non-animated call first. When downloads are not allowed the area is hidden at once,
     * unless downloadEnabled is false, which stops all changes.
     */
    public final void setDownloadVisible(boolean visible, boolean animate) {
        if (!downloadEnabled) {
            return;
        }
        if (!isDownloadAllowed()) {
            downloadLayout.setVisibility(View.GONE);
            return;
        }
        if (animate) {
            downloadLayout.animate().alpha(visible ? 1.0F : 0.0F).setDuration(300L).start();
        } else {
            downloadLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isRepeating() {
        return repeatActive;
    }

    /**
     * Reports a preview event, rebuilds the switch content for the current orientation and starts
     * the countdown. A given progress bar makes it resume: finished stops the animation, otherwise
     * it continues from the old angle. Null starts fresh from the remote countdown, which defaults
     * to 5 s, or 5000 ms. The end of the countdown plays next or exits.
     */
    public final void startSwitchCountdown(CircleProgressBar nextEpisodeProgress) {
        if (switchVideoInfo == null) {
            return;
        }
        AnalyticsEvent previewEvent = (AnalyticsEvent) AppHelper.getServiceConfig("play_next_preview");
        previewEvent.put("page", getPageKey());
        previewEvent.report();

        FrameLayout flVideoSwitch = switchView.findViewById(R.id.flVideoSwitch);
        Object viewTag;
        // The old ad view's tag is read before the content is removed, so an ad loaded earlier can
        // be passed to the new layout.
        if (flVideoSwitch != null) {
            viewTag = flVideoSwitch.findViewById(R.id.clAd) != null
                    ? flVideoSwitch.findViewById(R.id.clAd).getTag() : null;
            flVideoSwitch.removeAllViews();
        } else {
            viewTag = null;
        }
        if (isPortrait()) {
            LayoutInflater.from(context)
                    .inflate(R.layout.player_ui_video_switch_view_portrait, flVideoSwitch, true);
        } else {
            // In landscape the remote config picks the ad position, and "down", the default,
            // selects the lower layout.
            Preconditions.checkNotNull(RemoteConfig.appContext, "please call init method first");
            if ("down".equals(RemoteConfig.INSTANCE.getFunction("app_ad_control", "video_switch_native")
                    .getString("video_switch_native_place", "down"))) {
                LayoutInflater.from(context)
                        .inflate(R.layout.player_ui_video_switch_view_landscape_down, flVideoSwitch,
                                true);
            } else {
                LayoutInflater.from(context)
                        .inflate(R.layout.player_ui_video_switch_view_landscape_up, flVideoSwitch,
                                true);
            }
        }
        ImageView back = switchView.findViewById(R.id.ivPlayerBack);
        ImageView preCover = flVideoSwitch.findViewById(R.id.ivCover);
        TextView videoName = flVideoSwitch.findViewById(R.id.tvVideoName);
        LinearLayout replay = flVideoSwitch.findViewById(R.id.llReplay);
        FrameLayout cover = flVideoSwitch.findViewById(R.id.flCover);
        LinearLayout llNext = flVideoSwitch.findViewById(R.id.llNext);
        TextView nextEpisode = flVideoSwitch.findViewById(R.id.tvUpNext);
        // On the exit screen the first child of the next button is hidden and its label and the
        // heading read exit.
        if (switchVideoInfo == presenter.videoInfo) {
            llNext.getChildAt(0).setVisibility(View.GONE);
            ((TextView) llNext.getChildAt(1)).setText(context.getString(R.string.player_ui_exit));
            nextEpisode.setText(context.getString(R.string.player_ui_exit_soon));
        }
        CircleProgressBar circleProgressBar = flVideoSwitch.findViewById(R.id.circleProgressBar);
        View llSwitchAdDownParent = switchView.findViewById(R.id.llSwitchAdDownParent);

        CoverLoader.loadCover(preCover, switchVideoInfo,
                context.getResources().getDimensionPixelOffset(R.dimen.qb_px_2));
        videoName.setText(switchVideoInfo.title);
        if (nextEpisodeProgress != null) {
            if (nextEpisodeProgress.finished) {
                stopCircleAnimation();
            } else {
                long originalDuration = nextEpisodeProgress.getOriginalDuration();
                Function0<Unit> onCountDownFinishCallback = () -> {
                    AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_next_preview");
                    event.put("act", "skip_auto");
                    event.put("page", getPageKey());
                    event.report();
                    playNextOrExit();
                    return null;
                };
                // The remaining time is (360 - angle) × total / 360. With a total of 5000 ms and
                // an angle of 90, 3750 ms remain and the bar starts at 90.
                float lastValue = nextEpisodeProgress.getLastValue();
                circleProgressBar.totalDuration = originalDuration;
                // continue from the angle the previous countdown stopped at
                circleProgressBar.restart((long) ((360 - lastValue) * originalDuration / 360.0F),
                        onCountDownFinishCallback, lastValue);
            }
        } else {
            Preconditions.checkNotNull(RemoteConfig.appContext, "please call init method first");
            long count = RemoteConfig.INSTANCE.getFunction("app_ad_control", "video_switch_native")
                    .getInt("video_switch_countdown", 5) * 1000;
            Function0<Unit> onCountDownFinishCallback = () -> {
                AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_next_preview");
                event.put("page", getPageKey());
                event.put("act", "skip_auto");
                event.report();
                playNextOrExit();
                return null;
            };
            circleProgressBar.totalDuration = count;
            circleProgressBar.restart(count, onCountDownFinishCallback, 0.0F);
        }
        // Replay hides the switch screen, stops the countdown, gives touches back, replays and
        // clears the ended flag and the ad tag.
        replay.setOnClickListener(clicked -> {
            AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_next_preview");
            event.put("page", getPageKey());
            event.put("act", "replay");
            event.report();
            switchView.setVisibility(View.GONE);
            circleProgressBar.setStopAnimator(true);
            touchView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            hideController();
            PlayerPresenter playerPresenter = presenter;
            LocalMediaPlayerWrapper wrapper = playerPresenter.playerWrapper;
            if (wrapper != null) {
                wrapper.replay();
            }
            playerPresenter.ended = false;
            clearSwitchAdTag();
        });
        cover.setOnClickListener(clicked -> {
            AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_next_preview");
            event.put("page", getPageKey());
            event.put("act", "skip_click");
            event.report();
            restartFromSwitch();
        });
        llNext.setOnClickListener(clicked -> {
            AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_next_preview");
            event.put("page", getPageKey());
            event.put("act", "next");
            event.report();
            playNextOrExit();
        });
        back.setOnClickListener(clicked -> {
            AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_next_preview");
            event.put("page", getPageKey());
            event.put("act", "back");
            event.report();
            PlaybackCallback callback = controlCallback;
            if (callback != null) {
                callback.onControllerClick(clicked);
            }
        });
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) back.getLayoutParams();
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        // The back button sits qb_px_12 below the status bar, and the lower ad parent sits right
        // under it.
        layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.qb_px_12)
                + statusBarHeight;
        if (llSwitchAdDownParent != null) {
            ((ViewGroup.MarginLayoutParams) llSwitchAdDownParent.getLayoutParams()).topMargin =
                    StatusBarUtils.getStatusBarHeight(context);
        }
        // The ad and spacer start hidden until the overlay below shows them.
        setVideoSwitchVisibility(View.GONE);
        if (switchView != null) {
            PlayerOverlay playerOverlay = AppHelper.getService(PlayerOverlay.class);
            boolean portrait = isPortrait();
            // The overlay is shown when an earlier ad tag existed, when slot 2 is enabled, or in
            // portrait, and the old tag is put back first.
            if (viewTag != null || playerOverlay.isEnabledAt(2) || portrait) {
                ViewGroup adGroup = switchView.findViewById(R.id.clAd);
                adGroup.setTag(viewTag);
                playerOverlay.showOverlay(2, adGroup, new SwitchAdPlayCallback(this),
                        new SwitchAdDismissCallback(this));
            }
        }
    }

    @Override
    public boolean isRecordingModeState() {
        return isRecording;
    }

    public void onNormalClick(View view) {
        // Leaves A-B repeat with the reason "normal".
        presenter.exitAbRepeat("normal");
    }

    public Unit onAdClosed(Boolean closed) {
        // Hides and empties the ad container. The flag value is not used.
        adContainer.setVisibility(View.GONE);
        adContainer.removeAllViews();
        return null;
    }

    @Override
    public void onAdStateChanged(int startId, int endId) {
        if (SubtitleManager.hasValidVideo(presenter.sessionTag)) {
            subtitleLayout.removeAllViews();
        }
    }

    @Override
    public void onDisplay(String adId, long time, String aspectRatio) {
    }

    @Override
    public void preparedStatus() {
    }

    @Override
    public void replayState() {
    }

    /**
     * Handler holding the controller weakly to avoid leaking it.
     */
    public static class UiHandler extends Handler {
        /**
         * Weak reference, so a message still waiting in the queue does not keep a destroyed
         * controller alive. Messages that arrive after it is collected, or before inflation, are
         * ignored.
         */
        public final WeakReference<VideoControllerView> controllerRef;

        public UiHandler(VideoControllerView controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoControllerView controller = controllerRef.get();
            if (controller == null || controller.controllerView == null) {
                return;
            }
            switch (msg.what) {
                // Hides only in player state 3, so in other states the controller stays up until
                // something else hides it.
                case 1: {
                    // fade out
                    MediaPlayerController player = controller.mediaPlayer;
                    if (player != null && player.getCurrState() == 3) {
                        controller.hideController();
                    }
                    break;
                }

                // Shows the controller and then, while not seeking, the controls are visible and
                // the player is playing, schedules itself again. It also re-enables the controls
                // each time.
                case 2: {
                    // show progress
                    int pos = controller.updateTimeDisplay();
                    try {
                        controller.setControllerVisibility(View.VISIBLE);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    if (!controller.isSeeking && controller.getControlVisibility() == View.VISIBLE) {
                        MediaPlayerController player = controller.mediaPlayer;
                        if (player != null && player.isPlaying()) {
                            // The delay lines ticks up with whole seconds: a returned value of
                            // 12345 gives 1000 - 345 = 655 ms.
                            sendMessageDelayed(obtainMessage(2), 1000 - pos % 1000);
                        }
                    }
                    controller.setControlsEnabled(true);
                    break;
                }

                // Sent after a locked full hide, to hide the lock button through the locked
                // branch.
                case 5:
                    controller.hideController();
                    break;

                case 6:
                    controller.centerTip.setVisibility(View.GONE);
                    break;

                case 8: {
                    PlaybackCallback callback = controller.controlCallback;
                    if (callback != null) {
                        callback.onReport();
                    }
                    break;
                }

                // Ignored without a player or while the switch screen is up. A ready video shows
                // the buffering layout, and the slogan and speed text are set up only once per
                // item. A video that is not ready shows the loading layout instead.
                case 262: {
                    // buffering takes longer than expected
                    if (controller.mediaPlayer == null || controller.isSwitchViewShown()) {
                        return;
                    }
                    if (controller.isVideoReady()) {
                        LinearLayout bufferingLayout = controller.bufferingLayout;
                        if (bufferingLayout != null) {
                            bufferingLayout.setVisibility(View.VISIBLE);
                            Integer icon = AppHelper.getService(PlayerService.class).getSloganIcon();
                            // The slogan needs hasSetupRotation false and an icon from
                            // PlayerService. Otherwise the speed text and slogan are hidden below.
                            if (!controller.hasSetupRotation && icon != null) {
                                controller.sloganImage.setImageResource(icon);
                                // Speed text is shown only when the download controller can play
                                // the item.
                                if (AppHelper.getService(PlayerUiController.class)
                                        .canPlay(controller.presenter.videoInfo)) {
                                    controller.bufferingSpeedText.setVisibility(View.VISIBLE);
                                } else {
                                    controller.bufferingSpeedText.setVisibility(View.GONE);
                                }
                                controller.sloganImage.setVisibility(View.VISIBLE);
                                VideoInfo2 videoInfo = controller.presenter.videoInfo;
                                String referrer;
                                if (videoInfo == null) {
                                    referrer = null;
                                } else {
                                    referrer = videoInfo.referrer;
                                }
                                HashMap<String, String> params = new HashMap<>();
                                // With a referrer, the helper calls below fill params from its "&"
                                // and "=" parts. Afterwards only the "utm_source" entry is read,
                                // and the raw referrer is also stored under "referrer".
                                if (referrer != null) {
                                    List<String> segments = w.b0.g.a(referrer, new String[]{"&"}, false, 0, 6);
                                    if (segments != null) {
                                        ArrayList<String> pairs = new ArrayList<>();
                                        for (String segment : segments) {
                                            if (w.b0.g.a((CharSequence) segment, (CharSequence) "=", false, 2)) {
                                                pairs.add(segment);
                                            }
                                        }
                                        for (String pair : pairs) {
                                            List<String> keyValue = w.b0.g.a(pair, new String[]{"="}, false, 0, 6);
                                            params.put(w.r.g.a(keyValue), w.r.g.c(keyValue));
                                        }
                                    }
                                }
                                params.put("referrer", referrer == null ? "" : referrer);
                                String source = params.get("utm_source");
                                // "GP_THIRD" is the default list when the remote config supplies
                                // none.
                                ArrayList<String> defaultSources = new ArrayList<>();
                                defaultSources.add("GP_THIRD");
                                Preconditions.checkNotNull(RemoteConfig.appContext, "please call init method first");
                                boolean showSlogan = true;
                                // A case-insensitive match between any listed source and
                                // utm_source hides the slogan, so "gp_third" matches "GP_THIRD". A
                                // null source matches nothing and leaves it visible.
                                for (Iterator iterator = RemoteConfig.INSTANCE.getFunction("app_ui", "slogon")
                                        .getList("is_show_icon", new SloganIconListType(controller).getType(),
                                                defaultSources).iterator(); iterator.hasNext(); ) {
                                    String value = (String) iterator.next();
                                    if (value.equalsIgnoreCase(source)) {
                                        showSlogan = false;
                                        break;
                                    }
                                }
                                if (showSlogan) {
                                    controller.sloganImage.setVisibility(View.VISIBLE);
                                } else {
                                    controller.sloganImage.setVisibility(View.GONE);
                                }
                                // Returning here skips the fallback that hides the speed text and
                                // slogan.
                                return;
                            }
                            controller.bufferingSpeedText.setVisibility(View.GONE);
                            controller.sloganImage.setVisibility(View.GONE);
                        }
                    } else {
                        LinearLayout bufferingLayout = controller.bufferingLayout;
                        if (bufferingLayout != null) {
                            bufferingLayout.setVisibility(View.GONE);
                        }
                        controller.loadingLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                // Hides both the buffering and the loading layouts. It is sent when buffering ends
                // and when the switch screen appears.
                case 263: {
                    // hide buffering
                    LinearLayout bufferingLayout = controller.bufferingLayout;
                    if (bufferingLayout != null) {
                        bufferingLayout.setVisibility(View.GONE);
                    }
                    controller.loadingLayout.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }
}
