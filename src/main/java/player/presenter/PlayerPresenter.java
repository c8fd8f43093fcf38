/*
 * Runs the player page for one playback session, and keeps one presenter per session tag in a
 * static registry. onCreate stores the host and playlist, then either moves the player into a
 * float window, brings it back from one, or starts a load: preparePlayerInfo checks the file,
 * loadVideoInfo reads its history in a coroutine, and the callback calls startPlayer unless an
 * orientation change is pending. startPlayer builds a PlayConfig and attaches the
 * LocalMediaPlayerWrapper to the host's container. Playback events (onCompletion, onError, clicks)
 * lead to playlist moves, switch views, exit checks or handlePlayError. performDestroy always
 * releases the player, but only "normal", "error" and "complete" also end the media session and
 * audio effects and remove the presenter from the registry; "switch" and "to_video" keep it for
 * the next start.
 */
package player.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.transition.TransitionManager;

import com.google.gson.reflect.TypeToken;
import com.player.ui.R;
import com.dorverel.transfer.feature.player.base.dialog.BaseDialog;
import com.dorverel.transfer.feature.player.ui.FloatPlayer;
import com.dorverel.transfer.feature.player.ui.model.SiteInfo;
import com.dorverel.transfer.feature.player.ui.ui.VideoPlayerService;
import com.dorverel.transfer.feature.player.ui.ui.dialog.FloatAuthorizationDialog;
import com.dorverel.transfer.feature.player.ui.ui.dialog.PlayErrorDialog;
import com.dorverel.transfer.feature.player.ui.ui.dialog.PlayerUIUpgradeDialog;
import com.dorverel.transfer.feature.player.ui.ui.dialog.VideoRateDialogFragment;
import com.dorverel.transfer.feature.player.ui.utils.HeadSetPlugReceiver;
import com.dorverel.transfer.feature.player.ui.utils.PlayerUICommonDialog;
import com.dorverel.transfer.feature.player.view.PlayerContainer;
import com.dorverel.transfer.library.player.MediaPlayerCore;

import app.analytics.AnalyticsEvent;
import app.common.CommonEnv;
import app.file.FileValidator;
import base.thread.TaskScheduler;
import app.player.core.PlayerProviders;
import app.player.equalizer.EqualizerPresenter;
import app.player.dialog.DialogManager;
import app.player.core.EventData;
import common.flag.EventFlags;
import common.helper.CommonUtils;
import e.a.a.a.a.c.mediasession.MediaSessionManager;
import e.a.a.a.a.c.util.ActionReporter;
import e.a.a.a.a.c.util.ActivityStack;
import e.a.a.a.a.c.util.IdPrefixChecks;
import e.a.a.a.a.c.util.MimeTypes;
import e.a.a.a.a.c.util.TimeMonitor;
import e.a.a.a.a.c.util.MonitorRegistry;
import e.a.a.a.a.c.util.PreferenceStore;
import e.a.a.a.a.c.util.ShareUtils;
import e.a.a.a.a.c.util.ToastUtils;
import app.config.Preconditions;
import app.config.RemoteConfig;
import app.media.player.MediaPlayerController;
import core.subtitle.SubtitleLoader;
import app.media.kit.play.core.track.SubtitleTrackList;
import core.util.ContextChecks;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import org.greenrobot.eventbus.EventBus;
import app.util.AppHelper;
import app.service.ServiceLocator;
import media.MediaInfo;
import playback.BackgroundPlayHelper;
import app.player.local.LocalMediaPlayerWrapper;
import player.PlayConfig;
import player.PlayerEvents;
import player.PlayerHelper;
import player.PlayerLifecycle;
import player.PlayerViewHolder;
import app.player.local.VideoInfo2;
import app.player.callback.VideoListener;
import player.config.PlayConfigBuilder;
import app.player.controller.ControllerListener;
import app.base.lib.module.player.core.ui.repeat.RepeatController;
import player.controller.view.ControllerPanel;
import player.controller.view.CoverLoadListener;
import app.player.controller.VideoControllerView;
import app.audio.convert.Mp3ConvertOperator;
import player.floating.FloatGuard;
import player.floating.permission.AuthorizationCallback;
import player.floating.permission.AuthorizationChecker;
import app.player.guide.GuideStepNavigation;
import app.player.history.PlayerVideoDataController;
import player.history.LoadHistoryTask;
import player.service.CustomSourceResolver;
import player.service.LaunchOptions;
import player.cast.PlayerOverlay;
import player.cast.PlayerService;
import app.volume.BrightnessUtils;
import app.volume.DocumentPathResolver;
import player.util.ExitFlags;
import app.volume.VolumeUtils;
import playercore.MediaPlayerProxy;
import screen.ScreenSwitchProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;

import p.a.d1;
import p.a.k1;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Per-session playback presenter. Instances are shared through the static registry and keyed by
 * sessionTag.
 */
public class PlayerPresenter implements PlayerLifecycle, View.OnClickListener, PlayerEvents, PlaybackStateListener {

    /**
     * Key of this presenter in the presenters registry; also passed to FloatPlayer.dismiss, to the
     * wrapper and to exitFloatCallback.
     */
    public final String sessionTag;
    /**
     * Set from the launch params' from in startPlayer; used as the analytics source and checked
     * with IdPrefixChecks in the back and site-exit paths.
     */
    public String sourceTag = "";
    /**
     * Set by sendBackEvent whenever a host exists, and by a back click when
     * CommonUtils.checkBackFlag() is true.
     */
    public boolean backPressed;
    /**
     * Filled in later by the service.checkSite callback from startPlayer; once true,
     * tryAuthorizeSite returns false at once.
     */
    public boolean siteChecked;
    /**
     * An Activity while the page is shown; onFullScreenResourceRelease swaps it for the app
     * context in background play and nulls an Activity context otherwise, so many methods check it
     * for null or Activity.
     */
    public Context context;
    public VideoInfo2 videoInfo;
    /**
     * Set only by markDestroyed.
     */
    public boolean destroyed;
    /**
     * Set when onFullScreenResourceRelease consumes enterBackground; cleared by
     * releaseBackgroundResource. While set, preparePlayerInfo runs without a host and the start
     * config asks for background play.
     */
    public boolean backgroundPlaying = false;
    /**
     * One-shot request: the next onFullScreenResourceRelease clears it and keeps the player
     * running in the background instead of destroying it.
     */
    public boolean enterBackground = false;
    public boolean backgroundRequested = false;
    /**
     * When set, the next startPlayer reports "restoreState" as its from and clears it;
     * performDestroy clears it as well.
     */
    public boolean restoreState;
    /**
     * Set by onCompletion once the replay case is passed; while set, playAt, playOffset and
     * saveProgress leave the stored position alone. preparePlayerInfo clears it for the next
     * video.
     */
    public boolean ended = false;
    /**
     * Set by togglePlay only when the toggle pauses a playing video while controls are attached;
     * nothing here clears it.
     */
    public boolean pausedByPlay = false;
    public LocalMediaPlayerWrapper playerWrapper;
    public SettingsListener settingListener;
    public PlaybackMarker playerView;
    public VideoListener playerListener;
    public PlaylistListener playingPositionListener;
    public TracksListener tracksListener;
    /**
     * Read once when the presenter is built; later changes to the setting don't reach this
     * instance.
     */
    public final boolean playBackgroundEnabled = CommonUtils.getBoolean("play_background", Boolean.valueOf(false));
    public MediaSessionManager mediaSessionHelper;
    public PlaylistModel playlistController;
    /**
     * Called by exitFloatClick with (sourceTag, sessionTag) to reopen the full page from the float
     * window.
     */
    public static Function2<String, String, Unit> exitFloatCallback = null;
    public static Function2<String, String, Unit> floatStateCallback = null;
    /** Heard when the background-play notification is tapped, with sourceTag and extraInfo. */
    public static Function2<String, String, Unit> notificationClickListener = null;
    public String extraInfo = "";
    /**
     * Cancelled through TaskScheduler in the final path of onFullScreenResourceRelease.
     */
    public Runnable delayedTask;
    public boolean pendingResume;
    public boolean pendingSwitch;
    public boolean pendingPlayOnEnter;
    /**
     * The history-load coroutine from loadVideoInfo; cancelLoadJob cancels it and isLoadingPending
     * reports whether it still runs.
     */
    public k1 loadJob;
    /**
     * 1 after adjustOrientation asked the Activity for a new orientation, else 0. The load
     * callback and exitFloatMode skip their next step while it is 1, and performDestroy resets it.
     */
    public int orientationState;
    /** Orientation lock of the controls: 0 follows the sensor, 1 locked as it is, 2 turned and locked. */
    public int orientationMode;
    /** Set while "open in music" has handed the audio to the music player. */
    public boolean openInMusicPending;
    /**
     * The video list that backToVideoMode restores; when null there is no list to return to and
     * that method finishes the Activity.
     */
    public List<VideoInfo2> savedPlaylist;
    /**
     * Cleared and nulled by backToVideoMode and by the final path of onFullScreenResourceRelease.
     */
    public List<VideoInfo2> audioPlaylist;
    /**
     * Host UI the player view is put into; null after background release or destroy, so each use
     * checks it.
     */
    public PlayerHost playerUi;
    /** Set when the video went on to a cast device and the host was told (onCastBackEvent). */
    public boolean isCastBack;

    /**
     * Float entry in onCreate moves currentSpeed into lastSpeed and sets currentSpeed to 1.0;
     * exitFloatMode copies it back; performDestroy resets both to 1.0.
     */
    public float currentSpeed = 1.0F;
    public float lastSpeed = 1.0F;

    /**
     * SystemClock.elapsedRealtime() taken in preparePlayerInfo and passed on as the config's
     * startTime.
     */
    public long playStartTime;
    /**
     * A-B range in ms; seekTo accepts only targets within [abRepeatStart, abRepeatEnd], both ends
     * included, while abRepeatEnabled is set.
     */
    public long abRepeatStart;
    public long abRepeatEnd;
    /**
     * While set, isAbRepeatBlocking makes playAt, playOffset and enterFloatMode show a toast and
     * do nothing.
     */
    public boolean abRepeatEnabled;
    /**
     * One-shot: the next startPlayer starts from the saved position whatever the resume setting
     * says and shows no resume tip, then clears it.
     */
    public boolean keepProgress;
    public boolean rateGuideShown = false;
    public boolean errorHandled = false;
    /**
     * On the first start this is taken from the launch params; later starts keep whatever setMute
     * last set.
     */
    public boolean muted = false;
    public boolean speedChanged = false;
    /**
     * Recorded by enterFloatMode just before leaving the page; onCreate's float branch then
     * resumes or pauses to match it.
     */
    public boolean playingBeforeFloat;
    public boolean firstPlay = true;
    /**
     * Computed in each startPlayer: the service's audio mode is on and the video is neither
     * YouTube nor online. It drives the music button.
     */
    public boolean floatAllowed;
    public boolean videoSwitchShown = false;
    /**
     * Filled by preparePlayerInfo for videos of type 0, where its decodable and supported flags
     * can stop the start; passed into the play config.
     */
    public MediaInfo mediaInfo;
    public boolean audioMode = false;
    /**
     * Monitor id: "normal" from onCreate and "switch" from reset. startPlayer records the t0 time
     * on the monitor with this id.
     */
    public String playSessionId = "";
    /**
     * Time in ms when an online video began loading, or -1 for other videos; tryRetryLoad compares
     * it with the configured loading limit.
     */
    public long lastLoadTime = -1L;
    public boolean detached = false;
    public int pendingCount = 0;
    public boolean switchedToVideo = false;
    /**
     * -1 means not yet known; getBrightness fills it from the remembered preference or the system
     * setting.
     */
    public int brightness = -1;
    public boolean nightMode = false;
    /** Mirror mode (the "More" sheet): the picture is flipped left to right. */
    public boolean locked;
    /** Casting was asked for from the "More" sheet. */
    public boolean castRequested;

    // Pauses playback once the countdown reaches zero.
    public final Function1<Long, Unit> pauseOnCountdownEnd = position -> {
        // Zero and negative countdown values both pause.
        if (position <= 0L) {
            pause();
        }
        return null;
    };

    /**
     * The presenter of the page opened last. onCreate releases the previous one's background play
     * before replacing it, and final destroys clear it.
     */
    @SuppressLint("StaticFieldLeak")
    public static PlayerPresenter currentPresenter;
    /**
     * Session registry: entries are added by getPresenter and removed only by performDestroy with
     * a final end type.
     */
    public static final HashMap<String, PlayerPresenter> presenters = new HashMap<>();

    /**
     * Returns the registered presenter, creating and registering one the first time a tag is seen;
     * the same tag gives the same instance until a final performDestroy removes it.
     */
    public static PlayerPresenter getPresenter(String sessionTag) {
        PlayerPresenter presenter = presenters.get(sessionTag);
        if (presenter == null) {
            presenter = new PlayerPresenter(sessionTag);
            presenters.put(sessionTag, presenter);
        }

        return presenter;
    }

    /**
     * Same as getPresenter.
     */
    public static PlayerPresenter getInstance(String sessionTag) {
        return getPresenter(sessionTag);
    }

    /**
     * Same as getPresenter.
     */
    public static PlayerPresenter obtain(String sessionTag) {
        return getPresenter(sessionTag);
    }

    public PlayerPresenter(String sessionTag) {
        this.sessionTag = sessionTag;
    }

    /**
     * Does something only in background play. Both flags are cleared first, so
     * onFullScreenResourceRelease(true, false) takes the plain release path: the dialogs stay, the
     * service stops, the player is destroyed unless in float mode, and no exit event is sent.
     */
    public void releaseBackgroundResource() {
        if (backgroundPlaying) {
            AppHelper.logInfo("QT_PlayerPresenter", "onBackgroundPlayResourceRelease", new Object[0]);
            backgroundPlaying = false;
            audioMode = false;
            onFullScreenResourceRelease(true, false);
        }
    }

    /**
     * The guard and its timed task are cleared, and context and host dropped, before the load job
     * is cancelled and the final "normal" destroy removes this presenter from the registry.
     */
    public void onFloatDestroy() {
        AppHelper.logInfo("QT_PlayerPresenter", "onFloatDestroy", new Object[0]);
        FloatGuard.active = false;
        TaskScheduler.cancel(FloatGuard.exitTask);
        context = null;
        playerUi = null;
        cancelLoadJob();
        performDestroy("normal");
    }

    /**
     * Returns 1 when it asked the Activity to turn, which callers treat as a start that must wait,
     * and 0 when nothing changes. Example: a 1920x1080 video with rotation 0 opened in portrait
     * (configuration orientation 1) requests sensor landscape (6) and returns 1.
     */
    public int adjustOrientation() {
        // With free rotation the system handles orientation, so no request is made.
        if (isFreeRotation()) {
            orientationState = 0;
            return 0;
        }
        // Reset first so the non-Activity, audio-mode and null-video cases all return 0.
        orientationState = 0;
        if (context instanceof Activity && !audioMode) {
            VideoInfo2 info = this.videoInfo;
            if (info == null) {
                return 0;
            }
            int rotationDegrees = info.rotationDegrees;
            int width = info.width;
            int height = info.height;
            AppHelper.logInfo("QT_PlayerPresenter", "orientationAdapter rotationDegrees=" + rotationDegrees
                    + " isOrientationAdapter=" + orientationState + " width=" + width + " height=" + height,
                    new Object[0]);
            int orientation = context.getResources().getConfiguration().orientation;
            // YouTube videos are always shown landscape: only a portrait page is turned.
            if (this.videoInfo.isYoutube()) {
                if (orientation == 1) {
                    ((Activity) context).setRequestedOrientation(6);
                    orientationState = 1;
                }
                return orientationState;
            }
            // At 90 or 270 degrees the stored frame is turned, so the video is treated as
            // portrait: a landscape page asks for sensor portrait (7). Other values than 0, 90,
            // 180 and 270 change nothing.
            if (rotationDegrees != 0 && rotationDegrees != 180) {
                if ((rotationDegrees == 90 || rotationDegrees == 270) && orientation == 2) {
                    ((Activity) context).setRequestedOrientation(7);
                    orientationState = 1;
                }
            } else if (width >= height && orientation == 1) {
                ((Activity) context).setRequestedOrientation(6);
                orientationState = 1;
            } else if (width < height && orientation == 2) {
                ((Activity) context).setRequestedOrientation(7);
                orientationState = 1;
            }
            return orientationState;
        }
        return orientationState;
    }

    /**
     * Builds the play configuration from videoInfo and playlistController.currentParams and starts
     * playback in the current host. A null videoInfo ends with a toast and a back event. A local
     * file that is missing or too small ends with an error dialog, or in float mode with a toast
     * and a dismissed window.
     */
    public void startPlayer() {
        AppHelper.logInfo("QT_PlayerPresenter", "startPlayer " + this.videoInfo, new Object[0]);
        if (this.videoInfo == null) {
            AppHelper.logWarnWithThrowable("QT_PlayerPresenter", "startPlayer videoInfo is null", new NullPointerException(), new Object[0]);
            ToastUtils.showShort(this.context.getString(R.string.player_fail));
            sendBackEvent(false);
            return;
        }
        // The headset receiver, extra volume and loudness enhancer of the last video are released
        // before each start, so a volume boost doesn't carry over to the next video.
        HeadSetPlugReceiver headset = VolumeUtils.headsetReceiver;
        if (headset != null && headset.registered) {
            headset.context.unregisterReceiver(headset);
            headset.registered = false;
        }

        VolumeUtils.headsetReceiver = null;
        VolumeUtils.extraVolume = 0;
        LoudnessEnhancer loudness = VolumeUtils.loudnessEnhancer;
        if (loudness != null) {
            loudness.release();
        }
        VolumeUtils.loudnessEnhancer = null;
        String path = this.videoInfo.path;
        // On API 24 and up a content URI is mapped to a file path when the resolver finds one;
        // otherwise the URI is kept as it is.
        if (Build.VERSION.SDK_INT >= 24 && path != null && path.startsWith("content://")) {
            String realPath = DocumentPathResolver.getRealPath(this.context, Uri.parse(path));
            AppHelper.logInfo("QT_PlayerPresenter", "realPath=" + realPath, new Object[0]);
            if (!TextUtils.isEmpty(realPath)) {
                this.videoInfo.path = realPath;
            }
        }

        LaunchOptions.Params playParams = playlistController.currentParams;
        boolean isLocal = this.videoInfo.isLocalFile();
        String exception = "";
        // Only plain local paths are checked on disk; content URIs skip the check. length is -1
        // for a file that doesn't exist.
        if (isLocal && !this.videoInfo.path.startsWith("content://")) {
            File file = new File(this.videoInfo.path);
            long length;
            if (!CommonUtils.isExistingFile(file)) {
                length = -1L;
            } else {
                length = file.length();
            }

            // Anything under 10240 bytes (10 KiB) fails. Example: an existing 5000-byte file with
            // params gives "file_too_small"; a missing file, an empty path or null params give
            // "no_file".
            if (TextUtils.isEmpty(this.videoInfo.path) || playParams == null || length < 10240L || !file.exists()) {
                String from = playParams != null ? playParams.from : "";
                VideoInfo2 info = this.videoInfo;
                if (info != null && !TextUtils.isEmpty(info.path) && playParams != null && file.exists()) {
                    if (length < 10240L) {
                        exception = "file_too_small";
                    }
                } else {
                    exception = "no_file";
                }

                AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_exception");
                event.put("type", "video");
                event.put("from", from);
                event.put("exception_type", exception);
                event.report();
                AppHelper.logWarn("QT_PlayerPresenter", "path isEmpty", new Object[0]);
                Context hostContext = this.context;
                // The error dialog needs a live Activity; in a float window the failure is a toast
                // and the window is closed instead.
                if (hostContext instanceof Activity && !((Activity) hostContext).isDestroyed()
                        && !((Activity) this.context).isFinishing()) {
                    BaseDialog dialog = new PlayerUICommonDialog(this.context,
                            this.context.getString(R.string.feedback_play_video_error),
                            this.context.getString(R.string.player_fail), "", this.context.getString(R.string.ok),
                            new Function0() {
                        @Override
                        public Object invoke() {
                            return null;
                        }
                    }, new Function0() {
                        @Override
                        public Object invoke() {
                            PlayerPresenter presenter = PlayerPresenter.this;
                            if (presenter.context instanceof Activity) {
                                ExitFlags.exiting = true;
                                presenter.sendBackEvent(true);
                            }
                            return null;
                        }
                    });
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        AppHelper.logWarnWithThrowable("QT_PlayerPresenter", "show exception dialog error", e, new Object[0]);
                    }
                } else {
                    ToastUtils.showShort(this.context.getString(R.string.player_fail));
                    FloatPlayer.Companion.dismiss(true, sessionTag);
                }

                return;
            }
        }

        // Reached with null params only for content URIs and non-local videos, since local paths
        // with null params returned above.
        if (playParams == null) {
            AppHelper.logWarnWithThrowable("QT_PlayerPresenter", "startPlayer playParams is null", new NullPointerException(), new Object[0]);
            ToastUtils.showShort(this.context.getString(R.string.player_fail));
            sendBackEvent(false);
            return;
        }
        boolean isFloat = playlistController.playMode == 1;
        this.sourceTag = playParams.from;
        boolean youtube = this.videoInfo.isYoutube();
        // Decoder code: 2000 for YouTube; 1004 in audio mode, for decoderType 2, or for
        // decoderType 0 when the service is missing or useSoftDecoder() is true; 1008 in every
        // other case.
        int current = 1008;
        if (youtube) {
            current = 2000;
        } else if (!audioMode) {
            int preferredDecoder = this.videoInfo.decoderType;
            if (preferredDecoder != 2) {
                if (preferredDecoder == 0) {
                    PlayerService decoderService = ServiceLocator.get(PlayerService.class);
                    if (decoderService == null || decoderService.useSoftDecoder()) {
                        current = 1004;
                    }
                }
            } else {
                current = 1004;
            }
        } else {
            current = 1004;
        }

        PlayerService service = ServiceLocator.get(PlayerService.class);
        SiteInfo siteInfo = this.videoInfo.siteInfo;
        // For a site with a URL, a favicon is fetched with Glide into FaviconTarget when the site
        // has no icon, and the site check runs in the background and sets siteChecked when it
        // answers.
        if (siteInfo != null && !TextUtils.isEmpty(siteInfo.getUrl())) {
            if (siteInfo.getIcon() == null) {
                RequestBuilder<Bitmap> requestBuilder = Glide.with(this.context).asBitmap();
                requestBuilder.load("https://www.google.cn/s2/favicons?sz=128&domain_url=" + siteInfo.getUrl());
                requestBuilder.into(new FaviconTarget(this, siteInfo));
            }

            service.checkSite(siteInfo.getUrl(), checked -> {
                siteChecked = checked;
                return null;
            });
        }

        floatAllowed = service.isAudioModeEnabled() && !this.videoInfo.isYoutube() && !this.videoInfo.isOnline();
        boolean isEnter = playParams.fullScreen;
        boolean resumeEnabled = service.isResumeEnabled();
        // Rotation mode 1, which isFreeRotation counts as not free, overrides the launch request
        // for full screen.
        if (service.getRotationMode() == 1) {
            isEnter = false;
        }

        // The saved position is used when keepProgress is set or resume is on; otherwise playback
        // starts at 0.
        long startPosition = keepProgress ? this.videoInfo.position : resumeEnabled ? this.videoInfo.position : 0L;

        // The launch mute setting applies only to the first start of this presenter; later starts
        // keep the user's choice.
        if (firstPlay) {
            muted = playParams.muted;
        }

        String from;
        if (restoreState) {
            restoreState = false;
            from = "restoreState";
        } else {
            from = sourceTag;
        }

        speedChanged = this.videoInfo.playSpeed != 1.0F;
        String videoUrl;
        // URL order: a custom resolver that accepts the video, then a YouTube id turned into a
        // URL, then the raw path.
        if (ServiceLocator.get(CustomSourceResolver.class) != null
                && ServiceLocator.get(CustomSourceResolver.class).canResolve(this.videoInfo)) {
            videoUrl = ServiceLocator.get(CustomSourceResolver.class).resolve(this.videoInfo);
        } else if (this.videoInfo.isYoutube()) {
            videoUrl = CommonUtils.toYoutubeUrl(this.videoInfo.path);
        } else {
            videoUrl = this.videoInfo.path;
        }
        String audioUrl = this.videoInfo.audioPath;
        String[] urls;
        // A separate audio track makes a two-entry array with the video URL first; historyPath is
        // always built from urls[0].
        if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(audioUrl)) {
            urls = new String[]{videoUrl, audioUrl};
        } else {
            urls = new String[]{videoUrl};
        }

        String historyPath = DocumentPathResolver.buildLocalPath(this.videoInfo.getType(), urls[0]);
        PlayConfigBuilder params = new PlayConfigBuilder();
        VideoInfo2 requestInfo = params.videoInfo = this.videoInfo;
        params.decoderType = current;
        params.lifecycleListener = this;
        params.eventListener = this;
        params.urls = urls;
        // Blank titles become ""; otherwise the text from the last dot on is dropped, so
        // "clip.final.mp4" becomes "clip.final", and a title without a dot stays whole.
        String title = requestInfo.title;
        if (TextUtils.isEmpty(title) || title.trim().isEmpty()) {
            title = "";
        } else {
            int lastIndexOf = title.lastIndexOf(".");
            if (lastIndexOf != -1) {
                title = title.substring(0, lastIndexOf);
            }
        }
        params.title = title;
        params.startPosition = (int) startPosition;
        params.fullScreen = isEnter;
        params.showMoreMenu = playParams.showMoreMenu;
        params.showShare = playParams.showShare;
        params.showSpeed = playParams.showSpeed;
        VideoInfo2 info = this.videoInfo;
        params.captionPath = info.captionPath;
        params.showSubtitle = playParams.showSubtitle;
        params.showEqualizer = playParams.showEqualizer;
        params.showPlaylist = playParams.showPlaylist;
        params.showLoop = playParams.showLoop;
        params.showRotate = playParams.showRotate;
        params.showFloatButton = playParams.showFloatButton;
        params.autoStart = true;
        params.from = from;
        params.referer = info.referrer;
        params.playerType = 1;
        params.startTime = playStartTime;
        params.floatMode = isFloat;
        params.muted = muted;
        params.speed = info.playSpeed;
        params.loopMode = playlistController.cycleMode;
        params.source = info.source;
        params.mediaInfo = this.mediaInfo;
        params.audioMode = audioMode;
        params.directUrl = info.isYoutube() || DocumentPathResolver.isLocalSource(this.videoInfo.path);
        params.historyPath = historyPath;
        params.backgroundPlay = backgroundPlaying;
        params.hasCaption = this.videoInfo.hasCaption;
        PlayConfig playConfig = new PlayConfig(params);
        // One wrapper per presenter, reused across switches with only its context refreshed; final
        // destroys null it so the next start builds a new one.
        LocalMediaPlayerWrapper wrapper = this.playerWrapper;
        if (wrapper == null) {
            this.playerWrapper = new LocalMediaPlayerWrapper(this.context, sessionTag);
        } else {
            wrapper.context = this.context;
        }

        VideoInfo2 configInfo = playConfig.videoInfo;
        if (configInfo != null) {
            // If no history path was built, one is made from the config's own video path and type.
            if (!TextUtils.isEmpty(configInfo.path) && TextUtils.isEmpty(playConfig.historyPath)) {
                VideoInfo2 configVideo = playConfig.videoInfo;
                String configPath = configVideo.path;
                int type = configVideo.getType();
                playConfig.historyPath = DocumentPathResolver.buildLocalPath(type, configPath);
            }
        }

        this.playerWrapper.setPlayConfig(playConfig);
        // The More sheet's decoder choice is kept on this video, which reopens at its position with it.
        PlaybackController.getInstance().setVideoInfo(this.videoInfo);
        // Changing the decoder mode keeps the position, destroys with "switch" (the presenter
        // stays registered) and starts again with the new mode.
        PlaybackController.getInstance().setModeListener(mode -> {
            keepProgress = true;
            performDestroy("switch");
            startPlayer();
            return Unit.INSTANCE;
        });
        // Computed before keepProgress is cleared: the resume tip shows for saved positions over
        // 5000 ms, outside audio mode, unless this start came from a switch that keeps progress.
        boolean showResumeTip = this.videoInfo.position > 5000L && !keepProgress && !audioMode;

        keepProgress = false;
        PlaybackMarker marker = playerView;
        if (marker != null) {
            boolean showMusic = floatAllowed && !CommonUtils.isAudioFile(this.videoInfo);
            ((VideoControllerView) marker).musicButton.setVisibility(showMusic ? 0 : 8);
            ((VideoControllerView) playerView).setSubtitleLayoutVisible(!audioMode);
            // The playlist button needs the launch flag and more than one video in the list.
            boolean showList = playParams.showPlaylist && playlistController.videoList.size() > 1;
            ((VideoControllerView) playerView).videoListButton.setVisibility(showList ? 0 : 8);
            boolean showFloat = service.isFloatEnabled() && !CommonUtils.isAudioFile(this.videoInfo);
            VideoControllerView controllerView = (VideoControllerView) playerView;
            controllerView.floatScreenButton.setVisibility(showFloat ? 0 : 8);
            // A hidden float button also loses its tip, so the tip doesn't point at nothing.
            if (!showFloat) {
                controllerView.floatScreenButton.setNeedTip(false);
            }
            // The tip hides itself after 4000 ms. The old pending runnable is removed first so a
            // timer from an earlier tip can't hide this one early.
            if (showResumeTip) {
                int resumePosition = (int) this.videoInfo.position;
                VideoControllerView tipView = (VideoControllerView) playerView;
                tipView.ensureLeftTip();
                tipView.leftTipLayout.findViewById(R.id.ivCloseLeftTip).setOnClickListener(view -> tipView.onCloseClick(view));
                Runnable runnable = tipView.pendingRunnable;
                tipView.leftTipLayout.removeCallbacks(runnable);
                tipView.pendingRunnable = () -> tipView.hideLeftTip();
                tipView.leftTipLayout.postDelayed(tipView.pendingRunnable, 4000L);
                tipView.leftTipLayout.setVisibility(0);
                // With resume on, playback already starts at the saved position and the tip offers
                // to start over (imp "0"). Otherwise it starts at 0 and the tip offers a jump to
                // the saved position (imp "1").
                if (resumeEnabled) {
                    AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
                    event.put("type", "video");
                    event.put("imp", "0");
                    event.put("from", "video_play");
                    event.report();
                    tipView.leftTipText.setText(R.string.video_tip_resume_play);
                    tipView.leftActionText.setText(R.string.video_start_over);
                    tipView.leftActionText.setOnClickListener(view -> tipView.onStartOverClick(view));
                } else {
                    AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
                    event.put("type", "video");
                    event.put("imp", "1");
                    event.put("from", "video_play");
                    event.report();
                    tipView.leftTipText.setText(String.format(tipView.context.getString(R.string.video_resume_play_tip2),
                            tipView.formatTime(resumePosition)));
                    tipView.leftActionText.setText(R.string.video_resume);
                    tipView.leftActionText.setOnClickListener(view -> tipView.onResumeClick(resumePosition, view));
                }
            } else {
                // Without a resume tip any tip still showing is hidden with a transition.
                VideoControllerView tipView = (VideoControllerView) playerView;
                LinearLayout layout = tipView.leftTipLayout;
                if (layout != null) {
                    TransitionManager.beginDelayedTransition(layout);
                    tipView.leftTipLayout.setVisibility(8);
                }
            }
        }

        EventFlags flags = ServiceLocator.get(EventFlags.class);
        if (flags != null) {
            flags.setFlag("start_play", true);
        }
        // Records t0 once on the monitor started in onCreate or reset: elapsed is now minus its
        // start time, a previous t0 is replaced, it is reported, and the monitor is stopped so
        // later starts under the same id add nothing until it is started again.
        MonitorRegistry registry = MonitorRegistry.getInstance();
        String monitorId = playSessionId;
        TimeMonitor monitor = registry.monitors.get(monitorId);
        if (monitor != null) {
            if (monitor.running) {
                if (monitor.durations.get("t0") != null) {
                    monitor.durations.remove("t0");
                }
                long elapsed = System.currentTimeMillis() - monitor.startTime;
                monitor.durations.put("t0", elapsed);
                monitor.log("t0: " + elapsed);
                reportDuration(monitor.name, "t0", Long.valueOf(elapsed));
                monitor.startTime = 0L;
                monitor.running = false;
            }
        }

        if (this.playerWrapper != null) {
            // For YouTube the cover is loaded into the audio layout's cover in audio mode, or into
            // the thumbnail otherwise; a destroyed Activity skips the load.
            if (this.videoInfo.isYoutube()) {
                LocalMediaPlayerWrapper youtubeWrapper = this.playerWrapper;
                String coverUrl = CommonUtils.getYoutubeCoverUrl(this.videoInfo.videoId);
                boolean audio = audioMode;
                PlayerViewHolder viewHolder = youtubeWrapper.viewHolder;
                if (viewHolder != null) {
                    VideoControllerView controllerView = viewHolder.controllerView;
                    if (controllerView != null) {
                        controllerView.thumbnailImage.setAlpha(1.0F);
                        Context viewContext = controllerView.context;
                        if (!(viewContext instanceof Activity) || !((Activity) viewContext).isDestroyed()) {
                            ImageView coverImage;
                            if (audio) {
                                coverImage = (ImageView) controllerView.ensurePureAudioLayout().findViewById(R.id.ivCover);
                            } else {
                                coverImage = controllerView.thumbnailImage;
                                coverImage.setAlpha(1.0F);
                            }
                            if (controllerView.presenter.isYoutubeVideo()) {
                                controllerView.youtubeWatermark.setVisibility(0);
                            }
                            RequestBuilder<Bitmap> coverRequest = Glide.with(controllerView.context).asBitmap();
                            coverRequest.load(coverUrl);
                            RequestOptions options = new RequestOptions().centerCrop();
                            coverRequest.apply(options.diskCacheStrategy(DiskCacheStrategy.ALL))
                                    .into(new CoverLoadListener(controllerView, coverImage, audio));
                        }
                    }
                }
            }
            LocalMediaPlayerWrapper playWrapper = this.playerWrapper;
            PlayerHost host = playerUi;
            AppHelper.logInfo("QT_LocalMediaPlayerWrapper", "play", new Object[0]);
            // With a host the container is cleared and gets either the player view or the float
            // attachment, and the reattach listener is stored in PlayerSession for later
            // reattaches. Without a host, as in background play, only the core options are
            // refreshed.
            if (host != null) {
                FrameLayout playerViewContainer = host.getPlayerViewContainer();
                if (playerViewContainer != null) {
                    playerViewContainer.removeAllViews();
                    if (!playWrapper.playConfig.floatMode) {
                        playerViewContainer.addView(playWrapper.getPlayerView());
                    } else {
                        // A float config requires the host to be a FloatPlayer; the cast would
                        // throw for any other host type.
                        playWrapper.attachFloat(playWrapper.context, playerViewContainer, true,
                                ((FloatPlayer) host).getWindowMode());
                    }
                    host.onPlayerAttached();
                }
                MediaPlayerProxy proxy = playWrapper.mediaPlayer;
                if (proxy != null) {
                    proxy.setOptions(CommonUtils.buildCoreOptions(playWrapper.playConfig));
                }
                PlayerSession.getInstance().videoInfo = playWrapper.playConfig.videoInfo;
                PlayerSession.getInstance().reattachListener = value -> playWrapper.reattach(playerViewContainer, value);
            } else {
                MediaPlayerProxy proxy = playWrapper.mediaPlayer;
                if (proxy != null) {
                    proxy.setOptions(CommonUtils.buildCoreOptions(playWrapper.playConfig));
                }
            }
        } else {
            AppHelper.logWarnWithThrowable("QT_PlayerPresenter", "PlayerWrapper is null", new NullPointerException("PlayerWrapper is null"),
                    new Object[0]);
        }
        // Counts every start, including switches and restarts.
        PreferenceStore.putInt("video_play_count", PreferenceStore.getInt("video_play_count", 0) + 1);
        ActionReporter.report("video_count");
        // The night-mode overlay is shown again on each start because the controls may have been
        // rebuilt.
        if (nightMode) {
            PlaybackMarker nightMarker = playerView;
            if (nightMarker != null) {
                ((VideoControllerView) nightMarker).rootView.findViewById(R.id.viewNightMode).setVisibility(0);
            }
        }
        VideoInfo2 playedInfo = this.videoInfo;
        if (playedInfo != null) {
            service.onPlayStarted(playedInfo.videoId);
        }
        // From here on the launch mute setting is no longer applied.
        firstPlay = false;
    }

    /**
     * Toggles through the wrapper; with no wrapper nothing happens.
     */
    public void togglePlay() {
        LocalMediaPlayerWrapper wrapper = this.playerWrapper;
        if (wrapper != null) {
            if (wrapper.isPlaying() && playerView != null) {
                pausedByPlay = true;
            }
            this.playerWrapper.togglePlay(null);
        }

    }

    /**
     * In shuffle (cycle mode 3) the next index comes from the playlist and -1 means there is none;
     * other modes step forward by one.
     */
    public void playNext() {
        PlaylistModel playlist = playlistController;
        if (playlist != null) {
            if (playlist.cycleMode == 3) {
                int randIndex = playlist.nextIndex();
                if (randIndex != -1) {
                    playAt(randIndex);
                }
            } else {
                playOffset(1);
            }

        }
    }

    /**
     * In shuffle it plays the index that playlist.indexOfCurrent() returns instead of stepping
     * back by one.
     */
    public void playPrevious() {
        PlaylistModel playlist = playlistController;
        if (playlist != null) {
            if (playlist.cycleMode == 3) {
                int randIndex = playlist.indexOfCurrent();
                if (randIndex != -1) {
                    playAt(randIndex);
                }
            } else {
                playOffset(-1);
            }

        }
    }

    /**
     * Refused with a toast during A-B repeat. The current position is saved first unless playback
     * ended, so the old video resumes where it was left. Without a player nothing happens.
     */
    public void playAt(int index) {
        if (isAbRepeatBlocking()) {
            return;
        }
        if (playlistController != null) {
            LocalMediaPlayerWrapper wrapper = this.playerWrapper;
            if (wrapper != null) {
                if (!ended) {
                    videoInfo.position = wrapper.getCurrentPosition();
                }

                playlistController.playVideoAt(index);
            }
        }

    }

    @Override
    public boolean checkState() {
        return PlayerHelper.checkState(this);
    }

    /**
     * Used when the playlist moves: a "switch" destroy keeps the registry entry, a "switch"
     * monitor starts, and preparePlayerInfo loads the new current video before the host, listeners
     * and media session hear of the change.
     */
    @Override
    public void reset() {
        performDestroy("switch");
        playSessionId = "switch";
        MonitorRegistry.getInstance().getMonitor(playSessionId, 2).start();
        preparePlayerInfo(context, playerUi, playlistController.getCurrentVideo());
        PlayerHost host = playerUi;
        if (host != null) {
            host.onVideoSwitched();
        }

        if (playingPositionListener != null) {
            playingPositionListener.onUpdatePlayingPosition(playlistController.currentIndex);
        }

        VideoInfo2 current = playlistController.getCurrentVideo();
        if (current == null) {
            return;
        }

        if (settingListener != null) {
            settingListener.onUpdateSettingInfo(playlistController.isFavoriteMode(), playlistController.cycleMode,
                    !current.isYoutube(), !current.isOnline());
        }

        if (playerListener != null) {
            playerListener.onVideoChanged(current);
        }

        MediaSessionManager sessionManager = this.mediaSessionHelper;
        if (sessionManager != null) {
            sessionManager.updateMetadata(current.title, "", "", current.duration);
            // State 3 is the media session's playing state, reported with the new video's saved
            // position.
            this.mediaSessionHelper.updatePlaybackState(3, current.position);
        }

        // Sets the watch time on whatever videoInfo preparePlayerInfo left, which is the new video
        // unless it returned early.
        videoInfo.watchTime = 0L;
    }

    /**
     * Each check may show its own dialog and return true; the back event with exit=true goes out
     * only when the load-timeout, site and general checks all decline, in that order.
     */
    public void tryExit() {
        if (!tryRetryLoad() && !tryAuthorizeSite() && !tryAuthorize()) {
            sendBackEvent(true);
        }
    }

    /**
     * Cancels only a job that is still active; a finished job is left in the field.
     */
    public final void cancelLoadJob() {
        k1 job = this.loadJob;
        if (job != null && job.isActive()) {
            this.loadJob.a((CancellationException) null);
            this.loadJob = null;
        }

    }

    /**
     * Order: host notified, error event posted, final "error" destroy (progress saved and registry
     * entry removed), then the in-memory position reset to 0, and the page or float window closed.
     */
    public final void handlePlayError() {
        PlayerHost host = playerUi;
        if (host != null) {
            host.onPlayerError();
        }

        EventBus.getDefault().post("player_ui_destroy_for_error");
        performDestroy("error");
        VideoInfo2 info = this.videoInfo;
        if (info != null) {
            info.position = 0L;
        }

        if (context instanceof Activity) {
            sendBackEvent(false);
        } else {
            FloatPlayer.Companion.dismiss(true, sessionTag);
        }

    }

    /**
     * Marks the float guard for 5000 ms and asks the registered callback to reopen the page.
     * playModeSwitching blocks a new float entry until the return finishes.
     */
    public void exitFloatClick() {
        // Without a callback the guard is not set and nothing reopens, but the switching flag and
        // rate button are still updated.
        AppHelper.logInfo("QT_PlayerPresenter", "exitFloatClick", new Object[0]);
        if (exitFloatCallback != null) {
            FloatGuard.active = true;
            TaskScheduler.post(2, FloatGuard.exitTask, 5000L);
            exitFloatCallback.invoke(sourceTag, sessionTag);
        }

        // The switching flag is set only while controls are attached.
        if (playerView != null) {
            playlistController.playModeSwitching = true;
        }

        setRateButtonShown(true);
    }

    /**
     * Reached from onCreate with start mode 3; the switching flag stays set until reEnterFullMode
     * clears it.
     */
    public final void exitFloatMode() {
        FloatGuard.active = false;
        TaskScheduler.cancel(FloatGuard.exitTask);
        AppHelper.logInfo("QT_PlayerPresenter", "exitFloatMode", new Object[0]);
        this.playlistController.playModeSwitching = true;
        // The full controls are back (also while a rotation delays the reattachment): the
        // presenter works through them again.
        if (playerWrapper != null && playerWrapper.viewHolder != null) {
            playerView = playerWrapper.viewHolder.controllerView;
        }
        if (adjustOrientation() != 1) {
            reEnterFullMode();
        }

        // Brings back the speed saved when float mode began.
        currentSpeed = lastSpeed;
        PlaybackMarker marker = playerView;
        if (marker != null) {
            // The controls are refreshed for full screen: zoom from the restored speed, video
            // mode, download callbacks, ad placeholder, seek bar range from the engine's duration,
            // and the music and playlist buttons.
            VideoControllerView controllerView = (VideoControllerView) marker;
            controllerView.touchView.setZoomProcess(controllerView.presenter.currentSpeed);
            controllerView.updateVideoMode();
            controllerView.setupDownloadCallbacks();
            controllerView.showAdPlaceholder();
            controllerView.rootView.post(() -> controllerView.reportShowEvent());
            MediaPlayerController engine = controllerView.mediaPlayer;
            if (engine != null) {
                controllerView.seekBar.setMax(engine.getDuration());
            }

            boolean showMusic = floatAllowed && !CommonUtils.isAudioFile(this.videoInfo);
            ((VideoControllerView) playerView).musicButton.setVisibility(showMusic ? 0 : 8);
            PlaylistModel playlist = this.playlistController;
            if (playlist != null) {
                boolean showList = playlist.currentParams.showPlaylist && playlist.videoList.size() > 1;
                ((VideoControllerView) playerView).videoListButton.setVisibility(showList ? 0 : 8);
            }
        }

        setRateButtonShown(true);
        // An external subtitle that was the selected track is loaded again with its saved offset,
        // since it was cleared while floating.
        VideoInfo2 info = this.videoInfo;
        if (info != null) {
            String track = info.subtitleTrack;
            String external = info.externalSubtitle;
            if (!TextUtils.isEmpty(external) && external.equals(track)) {
                setExternalSubtitle(external, this.videoInfo.subtitleOffset);
            }
        }

    }

    /**
     * Analytics source: "audio_play" in audio mode, otherwise "video_play".
     */
    public String getPlayFrom() {
        if (audioMode) {
            return "audio_play";
        }
        return "video_play";
    }

    /**
     * Returns 0 without a context and leaves the field alone. A remembered preference wins; a
     * negative value falls back to the system setting, and -1 remains when neither gives one.
     */
    public int getBrightness() {
        if (context == null) {
            return 0;
        }
        PlayerService player = ServiceLocator.get(PlayerService.class);
        if (player != null && player.isBrightnessRemembered()) {
            brightness = PreferenceStore.getInt("player_screen_brightness", -1);
        }

        if (brightness < 0) {
            brightness = Settings.System.getInt(context.getContentResolver(), "screen_brightness", -1);
        }

        return brightness;
    }

    /** The controls are locked: back and touches are ignored until they are unlocked. */
    public boolean isLocked() {
        return playerView instanceof VideoControllerView && ((VideoControllerView) playerView).screenLocked;
    }

    /** The page was opened to play full screen only (launch params fullScreen). */
    public boolean isFullScreen() {
        PlaylistModel playlist = this.playlistController;
        return playlist != null && playlist.currentParams != null && playlist.currentParams.fullScreen;
    }

    public boolean isDialogShowing() {
        return !DialogManager.Companion.getInstance().getDialogs().isEmpty();
    }

    /** The video's history is still being read before it starts. */
    public boolean isLoadingPending() {
        k1 job = this.loadJob;
        return job != null && job.isActive();
    }

    /** 0 while the player can't seek (no player yet, not prepared, or a live stream); 1 otherwise. */
    public int getPlayerStatus() {
        LocalMediaPlayerWrapper wrapper = this.playerWrapper;
        if (wrapper == null || wrapper.mediaPlayer == null || !wrapper.mediaPlayer.isPrepared() || isLiveStream()) {
            return 0;
        }
        return 1;
    }

    /**
     * Returns the playlist's cycle mode, or 2 (loop all) without a playlist.
     */
    public int getPlayerState() {
        PlaylistModel playlist = this.playlistController;
        if (playlist != null) {
            return playlist.cycleMode;
        }
        return 2;
    }

    @Nullable
    public SubtitleTrackList getPlayerControls() {
        // Null when there is no wrapper.
        LocalMediaPlayerWrapper wrapper = this.playerWrapper;
        if (wrapper != null) {
            return wrapper.getSubtitleTracks();
        }
        return null;
    }

    /**
     * True when FileValidator accepts the MP3 output path built from the video's path.
     */
    public boolean isPlayable() {
        String path = videoInfo.path;
        return FileValidator.isValidFile(Mp3ConvertOperator.OutputPaths.buildOutputPath(path));
    }

    /**
     * Back buttons go to the else branch; all other ids are handled here, and unknown ids do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.back_btn && id != R.id.ivPlayerBack) {
            if (id == R.id.previous_btn) {
                playPrevious();
            } else if (id == R.id.next_btn) {
                playNext();
            } else if (id == R.id.play_btn) {
                togglePlay();
            } else if (id == R.id.player_enter_float_screen) {
                AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
                event.put("type", "video");
                event.put("from", "video_play");
                event.put("act", "click_float");
                event.report();
                ExitFlags.exiting = true;
                // Marks the exit, then asks for float mode with authorization through the float
                // button (trigger 2) and leaves the page.
                enterFloatMode(true, 2, true);
            } else if (id == 503) {
                Object data = view.getTag();
                if (data instanceof Float) {
                    float speed = (Float) data;
                    AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
                    event.put("type", "video");
                    event.put("from", getPlayFrom());
                    event.put("act", "speed_play");
                    event.put("state", "" + speed);
                    event.report();
                    VideoInfo2 info = this.videoInfo;
                    if (info != null) {
                        // The new speed is stored in the video's history even with no player; the
                        // player and speedChanged change only when a wrapper exists.
                        info.playSpeed = speed;
                        PlayerVideoDataController.INSTANCE.updatePlayerVideo(info);
                    }
                    if (playerWrapper != null) {
                        ActionReporter.report("speed_play_count");
                        speedChanged = true;
                        playerWrapper.setSpeed(speed);
                    }
                }
            } else if (id == R.id.lock) {
                // Lock, mute, scale and orientation clicks are only counted here.
                ActionReporter.report("lock_count");
            } else if (id == R.id.ivMute) {
                ActionReporter.report("mute_count");
            } else if (id == R.id.scale_button) {
                ActionReporter.report("scale_count");
            } else if (id == R.id.orientation) {
                ActionReporter.report("orientation_count");
            } else if (id == R.id.player_share) {
                if (this.context == null) {
                    return;
                }
                // YouTube videos are shared as a text link built from the video id; flag 268435456
                // is FLAG_ACTIVITY_NEW_TASK, so the chooser can start from any context.
                if (this.videoInfo.isYoutube()) {
                    Context context = this.context;
                    String persistableUri = context.getResources().getString(R.string.video_share_to);
                    String filePath = this.context.getResources().getString(R.string.video_share_text)
                            + "https://m.youtube.com/watch?v=" + this.videoInfo.path;
                    Intent filePathUri = new Intent("android.intent.action.SEND");
                    filePathUri.putExtra("extra_share_from_player_base", true);
                    filePathUri.setType("text/plain");
                    filePathUri.putExtra("android.intent.extra.TEXT", filePath);
                    Intent shareIntent = Intent.createChooser(filePathUri, persistableUri);
                    shareIntent.setFlags(268435456);
                    context.startActivity(shareIntent);
                } else {
                    Context context = this.context;
                    // Local files are shared through the file-provider authority; size is reported
                    // in MB (52428800 bytes gives "50.0") and duration in whole seconds.
                    ShareUtils.INSTANCE.shareFile(context, this.videoInfo.path, PlayerProviders.AuthorityHelper.getAuthority(context),
                            this.context.getResources().getString(R.string.video_share_to), null);
                    AnalyticsEvent shareEvent = (AnalyticsEvent) AppHelper.getServiceConfig("share_video");
                    shareEvent.put("from", "video_play_more");
                    shareEvent.put("size", "" + this.videoInfo.size / 1024.0F / 1024.0F);
                    shareEvent.put("time", "" + this.videoInfo.duration / 1000L);
                    shareEvent.put("format", MimeTypes.getMimeType(this.videoInfo.path));
                    shareEvent.put("is_encrypt", this.videoInfo.encrypted ? "1" : "0");
                    shareEvent.report();
                }

                AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
                event.put("type", "video");
                event.put("from", getPlayFrom());
                event.put("act", "play_share");
                event.report();
            } else if (id == R.id.tutorials) {
                AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
                event.put("type", "video");
                event.put("from", getPlayFrom());
                event.put("act", "tutorials");
                event.report();
                LocalMediaPlayerWrapper wrapper = this.playerWrapper;
                if (wrapper != null) {
                    PlayerViewHolder playerContainer = wrapper.viewHolder;
                    if (playerContainer != null) {
                        ControllerPanel controllerPanel = playerContainer.controllerView;
                        if (controllerPanel != null) {
                            // Shows the guide again on the controls' root view.
                            GuideStepNavigation.resetShowGuide(controllerPanel.presenter.sessionTag,
                                    (ViewGroup) controllerPanel.rootView);
                        }
                    }
                }
            }
        } else {
            AppHelper.logInfo("QT_PlayerPresenter", "onClick back_bt", new Object[0]);
            AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
            event.put("act", "back");
            event.put("type", "video");
            event.put("from", sourceTag);
            event.report();
            ExitFlags.exiting = true;
            // Both branches do the same except the home event's from label: "pullup" for type-2
            // source ids, "launch" otherwise.
            if (IdPrefixChecks.isType2Id(sourceTag)) {
                if (CommonUtils.checkBackFlag()) {
                    backPressed = true;
                }

                // The player back icon leaves at once with exit=true; the other back button goes
                // through tryExit's checks first.
                if (id == R.id.ivPlayerBack) {
                    sendBackEvent(true);
                } else {
                    tryExit();
                }

                AnalyticsEvent homeEvent = (AnalyticsEvent) AppHelper.getServiceConfig("video_back_home");
                homeEvent.put("from", "pullup");
                homeEvent.put("act", "click");
                homeEvent.report();
            } else {
                if (CommonUtils.checkBackFlag()) {
                    backPressed = true;
                }

                if (id == R.id.ivPlayerBack) {
                    sendBackEvent(true);
                } else {
                    tryExit();
                }

                AnalyticsEvent homeEvent = (AnalyticsEvent) AppHelper.getServiceConfig("video_back_home");
                homeEvent.put("from", "launch");
                homeEvent.put("act", "click");
                homeEvent.report();
            }

        }
    }

    /**
     * No context or no service counts as free. Mode 2 follows the system auto-rotate setting and
     * is false when that setting is missing, mode 1 is fixed, and any other mode is free.
     */
    public boolean isFreeRotation() {
        if (context == null) {
            return true;
        }
        PlayerService player = ServiceLocator.get(PlayerService.class);
        if (player != null) {
            int mode = player.getRotationMode();
            if (mode == 2) {
                boolean followSystem = false;
                try {
                    followSystem = Settings.System.getInt(this.context.getContentResolver(), "accelerometer_rotation") == 1;
                } catch (Settings.SettingNotFoundException e) {
                    // Setting missing: treat as rotation locked.
                }
                return followSystem;
            }
            return mode != 1;
        }
        return true;
    }

    /** Turns the page to the other orientation: landscape becomes portrait and portrait landscape. */
    public void rotateScreen() {
        // Only an Activity is turned: landscape (2) requests sensor portrait (7), anything else
        // sensor landscape (6).
        if (context instanceof Activity) {
            int orientation = context.getResources().getConfiguration().orientation;
            ((Activity) context).setRequestedOrientation(orientation == 2 ? 7 : 6);
        }
    }

    /** Local files and online videos have a known end; only a stream without a duration is live. */
    public boolean isLiveStream() {
        LocalMediaPlayerWrapper wrapper = this.playerWrapper;
        // A duration of 0 or less on an online video marks it live; a missing wrapper counts as
        // not live.
        return isOnlineVideo() && wrapper != null && wrapper.getDuration() <= 0L;
    }

    /** The MP3 export pauses playback while it runs. */
    public void onConvertStart() {
        pause();
    }

    /** The clip tools (A-B repeat, recorder) need the video as a local file. */
    public void prepareClip(String path) {
        // isFile() is false for directories too, so a folder path is refused as well.
        if (path == null || !new java.io.File(path).isFile()) {
            throw new IllegalArgumentException("no local file to clip: " + path);
        }
    }

    /** The clip tools pause playback while their range is chosen. */
    public void pauseForClip() {
        pause();
    }

    public boolean isOnlineVideo() {
        VideoInfo2 info = this.videoInfo;
        if (info != null) {
            return info.isOnline();
        }
        return false;
    }

    /**
     * Defaults to mode 1 without a wrapper.
     */
    public int getVideoMode() {
        LocalMediaPlayerWrapper wrapper = this.playerWrapper;
        if (wrapper != null) {
            return wrapper.getVideoMode();
        }
        return 1;
    }

    /**
     * Skipped after the end. A position or duration of 0 is not written, so a player that isn't
     * prepared can't wipe saved values; the record is written out either way.
     */
    public final void saveProgress() {
        if (!ended) {
            LocalMediaPlayerWrapper wrapper = this.playerWrapper;
            if (wrapper != null) {
                VideoInfo2 info = videoInfo;
                if (wrapper.getCurrentPosition() != 0) {
                    info.position = this.playerWrapper.getCurrentPosition();
                }

                if (this.playerWrapper.getDuration() != 0L) {
                    info.duration = this.playerWrapper.getDuration();
                }

                PlayerVideoDataController.INSTANCE.updatePlayerVideo(info);
            }

        }
    }

    /** After the page stopped in video mode (player paused, controls hidden), the host hears of the pause. */
    public void afterStop() {
        // Does nothing without a host.
        if (playerUi != null) {
            playerUi.onPause2();
        }
    }

    public final void reportExit() {
        AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
        event.put("act", "exit");
        event.put("type", "video");
        event.put("from", sourceTag);
        event.report();
    }

    public boolean isYoutubeVideo() {
        VideoInfo2 info = this.videoInfo;
        if (info != null) {
            return info.isYoutube();
        }
        return false;
    }

    /**
     * Moves the player from the float window back into the host's container. Without a wrapper it
     * only sends a back event so the page closes.
     */
    public final void reEnterFullMode() {
        playlistController.playMode = 0;
        if (this.playerWrapper != null) {
            VideoInfo2 info = this.videoInfo;
            if (info != null && info.isYoutube()) {
                this.playerWrapper.prepareFloatSwitch();
            }
        }
        if (this.playerWrapper != null) {
            AppHelper.logInfo("QT_PlayerPresenter", "reEnterFullMode->exitFloatScreen", new Object[0]);
            // A non-Activity context is replaced by the top Activity when there is one, since the
            // player view goes into the page.
            if (!(this.context instanceof Activity)) {
                AppHelper.logWarnWithThrowable("QT_PlayerPresenter", "mContext is Application", new IllegalStateException(), new Object[0]);
                if (ActivityStack.getInstance().getTopActivity() != null) {
                    this.context = ActivityStack.getInstance().getTopActivity();
                }
            }
            LocalMediaPlayerWrapper wrapper = this.playerWrapper;
            Context hostContext = this.context;
            // playerUi must be set here; its container receives the player.
            FrameLayout playerViewContainer = playerUi.getPlayerViewContainer();
            wrapper.context = hostContext;
            if (wrapper.mediaPlayer != null) {
                // If the player's attached context is gone, float mode is turned off and the
                // player is attached straight to the container; otherwise the screen-switch proxy
                // is moved over.
                if (ContextChecks.isUnavailable(wrapper.getAttachedContext())) {
                    wrapper.playConfig.floatMode = false;
                    wrapper.attachTo(playerViewContainer);
                } else {
                    MediaPlayerProxy proxy = wrapper.mediaPlayer;
                    int playState = proxy.getPlayState();
                    proxy.context = hostContext;
                    ScreenSwitchProxy switchProxy = proxy.screenSwitchProxy;
                    if (switchProxy != null) {
                        AppHelper.logInfo("QT_ScreenSwitchProxy", "exitFloatScreen mScreenState=" + switchProxy.screenState,
                                new Object[0]);
                        // State 258 is set only once. The player's PlayerContainer is taken off
                        // its old parent because an Android view can have only one parent, and
                        // adding it elsewhere would throw.
                        if (switchProxy.screenState != 258 && switchProxy.player != null) {
                            switchProxy.context = playerViewContainer.getContext();
                            switchProxy.screenState = 258;
                            switchProxy.savedState = switchProxy.player.getPlayState();
                            if (!switchProxy.player.isPrepared()) {
                                switchProxy.player.prepare();
                            }
                            switchProxy.container = playerViewContainer;
                            if (switchProxy.player.playerCore.getParent() instanceof PlayerContainer) {
                                FrameLayout parent = (PlayerContainer) switchProxy.player.playerCore.getParent();
                                if (parent.getParent() instanceof ViewGroup) {
                                    ((ViewGroup) parent.getParent()).removeView(parent);
                                }
                            }
                        }
                    }
                    // A core of type 1001 in play state 3 that is not playing is started again
                    // after the move.
                    if (playState == 3 && proxy.getCoreType() == 1001 && !proxy.isPlaying()) {
                        proxy.start();
                    }
                    wrapper.onFloatExited();
                }
            }
            // The new reattach listener is stored and used at once, so later reattaches also go to
            // this container.
            PlayerSession.getInstance().reattachListener = value -> wrapper.reattach(playerViewContainer, value);
            PlayerSession.getInstance().reattachListener.reattach(wrapper.getPlayerView());
            ControllerListener controller = wrapper.controller;
            if (controller instanceof VideoControllerView) {
                VideoControllerView controllerView = (VideoControllerView) controller;
                MediaPlayerCore playerCore = wrapper.mediaPlayer != null ? wrapper.mediaPlayer.playerCore : null;
                controllerView.videoMode = playerCore != null ? playerCore.getVideoMode() : 1;
            }
            if (wrapper.mediaPlayer != null) {
                // Aspect ratio and video size are applied again so the full-screen view has the
                // float window's proportions.
                wrapper.applyAspectRatio(wrapper, wrapper.mediaPlayer.getAspectRatio());
                wrapper.onVideoSizeChanged(wrapper.mediaPlayer.getVideoWidth(), wrapper.mediaPlayer.getVideoHeight());
            }
            wrapper.pendingAttach = null;
            LocalMediaPlayerWrapper currentWrapper = this.playerWrapper;
            float speed = this.videoInfo.playSpeed;
            PlayerViewHolder viewHolder = currentWrapper.viewHolder;
            if (viewHolder != null) {
                VideoControllerView controllerView = viewHolder.controllerView;
                if (controllerView != null) {
                    VideoRateDialogFragment rateDialog = controllerView.rateDialog;
                    if (rateDialog != null) {
                        rateDialog.notifyData(speed);
                    }
                }
            }
            // The float window is closed without the flag dismiss(true, …) passes, and the
            // switching flag is cleared last.
            FloatPlayer.Companion.dismiss(false, sessionTag);
            playlistController.playModeSwitching = false;
        } else {
            AppHelper.logInfo("QT_PlayerPresenter", "reEnterFullMode->startPlayer", new Object[0]);
            sendBackEvent(false);
        }
    }

    /**
     * Flips the lock: a landscape page (2) requests sensor portrait (7) and a portrait page (1)
     * sensor landscape (6); other values change nothing. The context must be an Activity here.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public final void onConfigurationChanged() {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == 2) {
            AppHelper.logInfo("QT_PlayerPresenter", "onConfigurationChanged land", new Object[0]);
            ((Activity) context).setRequestedOrientation(7);
        } else if (orientation == 1) {
            AppHelper.logInfo("QT_PlayerPresenter", "onConfigurationChanged port", new Object[0]);
            ((Activity) context).setRequestedOrientation(6);
        }

    }

    /**
     * Returns null as the Unit result for Kotlin callers.
     */
    public Unit markDestroyed() {
        destroyed = true;
        return null;
    }

    public static Unit emptyResult() {
        return null;
    }

    /**
     * The field changes even with no player. Analytics go out only with a non-empty type, as state
     * "1" for muted and "2" for unmuted; the core and the icon follow when present.
     */
    public void setMute(boolean muted, String type) {
        this.muted = muted;
        if (!TextUtils.isEmpty(type)) {
            AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
            event.put("type", "video");
            event.put("from", type);
            event.put("act", "mute");
            event.put("state", this.muted ? "1" : "2");
            event.report();
        }

        LocalMediaPlayerWrapper wrapper = this.playerWrapper;
        if (wrapper != null) {
            MediaPlayerProxy proxy = wrapper.mediaPlayer;
            if (proxy != null) {
                MediaPlayerCore mediaPlayer = proxy.playerCore;
                if (mediaPlayer != null) {
                    mediaPlayer.setMute(muted);
                }
            }
        }

        if (playerView != null) {
            ((VideoControllerView) playerView).setMuteIcon(this.muted);
        }
    }

    /**
     * The toast shows the new state, so it is read after setMute; without a context it is skipped.
     */
    public void toggleMute(String type) {
        setMute(!muted, type);
        Context hostContext = this.context;
        if (hostContext == null) {
            return;
        }
        if (muted) {
            ToastUtils.showShort(hostContext.getString(R.string.video_more_sound_off));
        } else {
            ToastUtils.showShort(hostContext.getString(R.string.video_more_sound_on));
        }
    }

    /**
     * The track id is stored as both the selected and the external subtitle, with its offset. The
     * embedded track is switched off ("-1") and cleared before an external one loads; an empty id
     * only clears.
     */
    public void setExternalSubtitle(String trackId, long seekProgress) {
        VideoInfo2 info = videoInfo;
        if (info == null) {
            return;
        }

        info.subtitleTrack = trackId;
        info.externalSubtitle = trackId;
        info.subtitleOffset = seekProgress;
        PlayerVideoDataController.INSTANCE.updatePlayerVideo(info);
        if (playerView != null) {
            ((VideoControllerView) playerView).setSubtitleLayoutVisible(true);
        }

        if (playerWrapper != null) {
            playerWrapper.selectTrack("-1");
            playerWrapper.clearSubtitle();
            if (!TextUtils.isEmpty(trackId)) {
                LocalMediaPlayerWrapper wrapper = this.playerWrapper;
                MediaPlayerProxy proxy = wrapper.mediaPlayer;
                if (proxy != null) {
                    proxy.loadSubtitle(trackId);
                }
                ControllerListener controller = wrapper.controller;
                if (controller != null) {
                    controller.onSubtitleChanged();
                }
            }
        }

    }

    /**
     * "-1" turns subtitles off, numeric ids pick embedded tracks and other ids load external
     * files. Returns selectTrack's result for numeric ids, true for external ones, and false with
     * no wrapper or an empty id.
     */
    public boolean selectSubtitleTrack(String trackId) {
        VideoInfo2 info = this.videoInfo;
        String external = info.externalSubtitle;
        String current = info.subtitleTrack;
        boolean disable = "-1".equals(trackId);
        // The tracks listener hears when the external subtitle in use is switched off, or, below,
        // when an external id replaces "-1". Example: current "-1", new "a.srt" fires it, then the
        // file loads.
        if (disable && !TextUtils.isEmpty(external) && external.equals(current)) {
            TracksListener listener = tracksListener;
            if (listener != null) {
                listener.onTracksChanged();
            }
        }

        if ("-1".equals(current)) {
            try {
                Integer.valueOf(trackId);
            } catch (Exception e) {
                TracksListener listener = tracksListener;
                if (listener != null) {
                    listener.onTracksChanged();
                }
            }
        }

        // The choice is stored in the history even when no player can apply it yet.
        VideoInfo2 updated = this.videoInfo;
        updated.subtitleTrack = trackId;
        PlayerVideoDataController.INSTANCE.updatePlayerVideo(updated);
        if (playerWrapper != null && !TextUtils.isEmpty(trackId)) {
            if (playerView != null) {
                ((VideoControllerView) playerView).setSubtitleLayoutVisible(!disable);
            }

            try {
                // Numeric ids are embedded tracks; anything else is an external subtitle.
                Integer.valueOf(trackId);
                playerWrapper.clearSubtitle();
                return playerWrapper.selectTrack(trackId);
            } catch (Exception e) {
                playerWrapper.selectTrack("-1");
                playerWrapper.clearSubtitle();
                if (!TextUtils.isEmpty(trackId)) {
                    LocalMediaPlayerWrapper wrapper = this.playerWrapper;
                    MediaPlayerProxy proxy = wrapper.mediaPlayer;
                    if (proxy != null) {
                        proxy.loadSubtitle(trackId);
                    }
                    ControllerListener controller = wrapper.controller;
                    if (controller != null) {
                        controller.onSubtitleChanged();
                    }
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Shows a toast when it blocks.
     */
    public boolean isAbRepeatBlocking() {
        if (abRepeatEnabled) {
            ToastUtils.showStringRes(R.string.video_tip_not_support_in_ab);
            return true;
        }
        return false;
    }

    /**
     * A new SubtitleLoader replaces the proxy's previous one for each source; without a player
     * nothing loads.
     */
    public void loadSubtitleSource(String source) {
        LocalMediaPlayerWrapper wrapper = this.playerWrapper;
        if (wrapper != null) {
            MediaPlayerProxy proxy = wrapper.mediaPlayer;
            if (proxy != null) {
                (proxy.subtitleLoader = new SubtitleLoader()).load(source,
                        CommonUtils.buildSubtitleOptions(proxy.mediaSource, proxy.context, true));
            }
        }

    }

    /** Float mode is offered for this video. */
    public boolean isFloatingEnabled() {
        return floatAllowed;
    }

    /** Playing now: what a dialog checks before it pauses the video for itself. */
    public boolean isReady() {
        return isPlaying();
    }

    /** Pauses the video while a dialog or guide is up. */
    public void onPrepared() {
        pause();
    }

    /** Plays the video again once the dialog or guide is gone. */
    public void onRelease() {
        resume();
    }

    @Override
    public void pause() {
        if (playerWrapper != null) {
            playerWrapper.pause();
        }

    }

    @Override
    public void resume() {
        LocalMediaPlayerWrapper wrapper = this.playerWrapper;
        if (wrapper != null) {
            AppHelper.logDebug("QT_LocalMediaPlayerWrapper", "playerStart", new Object[0]);
            MediaPlayerProxy proxy = wrapper.mediaPlayer;
            if (proxy != null) {
                proxy.start();
            }

        }
    }

    /**
     * The impression is reported only when the flag goes from false to true.
     */
    public void setRateButtonShown(boolean show) {
        if (!rateGuideShown && show) {
            AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("rate_guide");
            event.put("from", "video_play");
            event.put("act", "imp_rate_button");
            event.report();
        }

        rateGuideShown = show;
    }

    /**
     * RepeatController stops on every call; the range and controls are reset only when A-B repeat
     * was on.
     */
    public void exitAbRepeat(String from) {
        RepeatController.stop();
        if (!abRepeatEnabled) {
            return;
        }

        abRepeatEnabled = false;
        abRepeatStart = 0L;
        abRepeatEnd = 0L;
        PlaybackMarker marker = playerView;
        if (marker != null) {
            VideoControllerView controllerView = (VideoControllerView) marker;
            AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("AB_repeat");
            event.put("act", "exit");
            event.put("from", from);
            event.report();
            controllerView.seekBar.exitABRepeatMode();
            LinearLayout layout = controllerView.leftTipLayout;
            if (layout != null) {
                layout.setVisibility(8);
            }
            controllerView.hasLeftTip = false;
        }
    }

    /**
     * Refused with a toast during A-B repeat. Needs a player and a video; the position is saved
     * unless playback ended, then the playlist moves by step (1 next, -1 previous).
     */
    public void playOffset(int step) {
        if (isAbRepeatBlocking()) {
            return;
        }
        if (playlistController != null) {
            LocalMediaPlayerWrapper wrapper = this.playerWrapper;
            if (wrapper != null && videoInfo != null) {
                if (!ended) {
                    videoInfo.position = wrapper.getCurrentPosition();
                }

                playlistController.seekRelative(step);
            }

        }
    }

    /**
     * Start modes: isPlayRequest forces 0; modes 0 and 3 need an Activity; 2 attaches the existing
     * player to the float window; 3 returns from it. Other modes start a new load unless
     * isPlayRequest, which only updates the playlist params.
     */
    public void onCreate(Context context, LaunchOptions options, PlayerHost playerUi, boolean isPlayRequest) {
        AppHelper.logInfo("QT_PlayerPresenter", "onCreate", new Object[0]);
        if (context == null) {
            throw new RuntimeException("The context must not be null!");
        }
        // Only one presenter keeps background play: the previous one releases it before this one
        // takes over as current.
        PlayerPresenter previous = currentPresenter;
        if (previous != null && previous.backgroundPlaying) {
            previous.releaseBackgroundResource();
        }

        this.context = context;
        this.playerUi = playerUi;
        currentPresenter = this;
        if (playlistController == null) {
            playlistController = new PlaylistModel(this, false);
        }

        playlistController.setPlayInfo(options);
        if (isPlayRequest) {
            playlistController.playEnterFlag = 0;
        }

        if (!(context instanceof Activity)) {
            int mode = playlistController.playEnterFlag;
            if (mode == 0 || mode == 3) {
                throw new RuntimeException("The context must be activity's content!");
            }
        }
        int startMode = playlistController.playEnterFlag;
        // Float entry: a YouTube video is prepared for the switch, play or pause follows
        // playingBeforeFloat, the player attaches to the float container, and the speed is saved
        // and reset to 1.0.
        if (startMode == 2) {
            AppHelper.logInfo("QT_PlayerPresenter", "enterFloatMode", new Object[0]);
            playlistController.playMode = 1;
            PlayerHost host = this.playerUi;
            if (host != null && host instanceof FloatPlayer && this.playerWrapper != null) {
                VideoInfo2 info = this.videoInfo;
                if (info != null && info.isYoutube()) {
                    this.playerWrapper.prepareFloatSwitch();
                }

                if (playingBeforeFloat) {
                    resume();
                } else {
                    pause();
                }
                this.playerWrapper.attachFloat(this.context, this.playerUi.getPlayerViewContainer(), false,
                        ((FloatPlayer) this.playerUi).getWindowMode());
                this.playerUi.onPlayerAttached();
            }

            playlistController.playModeSwitching = false;
            lastSpeed = currentSpeed;
            currentSpeed = 1.0F;
            PlaybackMarker marker = playerView;
            if (marker != null) {
                VideoControllerView controllerView = (VideoControllerView) marker;
                controllerView.updateVideoMode();
                if (controllerView.isPanelShowing()) {
                    controllerView.hidePanel();
                }
            }

            // The float window doesn't use the page's controls, so the presenter stops driving
            // them until exitFloatMode restores playerView.
            playerView = null;
            return;
        }
        // Return from float needs the video of the session that is already running.
        if (startMode == 3) {
            if (this.videoInfo == null) {
                sendBackEvent(false);
                AppHelper.logWarnWithThrowable("QT_PlayerPresenter", "mVideoInfo is null", new IllegalStateException(), new Object[0]);
                return;
            }

            exitFloatMode();
            return;
        }
        if (!isPlayRequest) {
            playSessionId = "normal";
            MonitorRegistry.getInstance().getMonitor(playSessionId, 2).start();
            // Starts the "normal" monitor before loading so startPlayer can measure t0 from this
            // point.
            preparePlayerInfo(context, playerUi, playlistController.getCurrentVideo());
            LaunchOptions.Params params = playlistController.currentParams;
            PlayerOverlay overlay = AppHelper.getService(PlayerOverlay.class);
            if (params != null) {
                VideoInfo2 info = this.videoInfo;
                if (info != null) {
                    overlay.onPlayerEnter(info.referrer, IdPrefixChecks.isType2Id(params.from));
                } else {
                    overlay.onPlayerEnter(null, IdPrefixChecks.isType2Id(null));
                }
            } else {
                overlay.onPlayerEnter(null, IdPrefixChecks.isType2Id(null));
            }
        }

        // Forwards the ad countdown value to the controls while they are attached.
        ServiceLocator.get(PlayerOverlay.class).setListener(value -> {
            PlaybackMarker marker = playerView;
            if (marker != null) {
                int intValue = value;
                ((VideoControllerView) marker).showAdComing(intValue);
            }
            return null;
        });
    }

    /**
     * Without a saved list the Activity finishes. From background play it only releases. Otherwise
     * the video list comes back, the audio service stops, and a "to_video" destroy (the presenter
     * stays registered) restarts the same video at its position.
     */
    public void backToVideoMode(boolean fromBackground) {
        AppHelper.logInfo("QT_PlayerPresenter", "backToVideoMode", new Object[0]);
        if (savedPlaylist == null) {
            Context hostContext = this.context;
            if (hostContext instanceof Activity) {
                ((Activity) hostContext).finish();
            }
            return;
        }
        if (backgroundPlaying && fromBackground) {
            releaseBackgroundResource();
            return;
        }
        AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
        event.put("type", "video");
        event.put("from", "audio_play");
        event.put("act", "back_to_video");
        event.report();
        this.playlistController.updateVideoList(savedPlaylist);
        PlaylistModel playlist = this.playlistController;
        // indexOf uses equals, so the index is -1 if the video is no longer in the list.
        playlist.currentIndex = playlist.videoList.indexOf(videoInfo);
        Context hostContext = this.context;
        if (hostContext instanceof Activity && videoInfo != null) {
            VideoPlayerService.Stopper.stop(hostContext);
            LocalMediaPlayerWrapper wrapper = this.playerWrapper;
            if (wrapper != null) {
                videoInfo.position = wrapper.getCurrentPosition();
                videoInfo.duration = this.playerWrapper.getDuration();
                audioMode = false;
                keepProgress = true;
                performDestroy("to_video");
                preparePlayerInfo(this.context, playerUi, videoInfo);
                if (fromBackground) {
                    switchedToVideo = true;
                }
            }
        }
        savedPlaylist = null;
        audioPlaylist = null;
    }

    /**
     * Needs a video and a context, and a host unless in background play. Parses media info for
     * type-0 videos and stops with a toast when the file can't be decoded or needs an upgrade;
     * otherwise stores the video and starts loading it.
     */
    public void preparePlayerInfo(Context context, PlayerHost playerHost, VideoInfo2 videoInfo) {
        if (videoInfo != null && context != null) {
            if (!backgroundPlaying && playerHost == null) {
                return;
            }

            AppHelper.logInfo("QT_PlayerPresenter", "preparePlayerInfo videoInfo:" + videoInfo, new Object[0]);
            if (videoInfo.getType() == 0) {
                this.mediaInfo = CommonUtils.parseMediaInfo(videoInfo.path, false, context);
            }

            MediaInfo info = this.mediaInfo;
            if (info != null) {
                if (!info.decodable) {
                    ToastUtils.showStringRes(R.string.player_ui_corrupted);
                    if (FloatPlayer.isFloatWindowShowing()) {
                        FloatPlayer.Companion.dismiss(true, sessionTag);
                        return;
                    }
                    // Posted so the back event runs after the current call returns.
                    new Handler().post(() -> sendBackEvent(false));
                    return;
                }

                if (!info.supported) {
                    ToastUtils.showStringRes(R.string.player_ui_upgrade);
                    if (FloatPlayer.isFloatWindowShowing()) {
                        FloatPlayer.Companion.dismiss(true, sessionTag);
                        return;
                    }
                    new PlayerUIUpgradeDialog(context, () -> {
                        sendBackEvent(false);
                        return null;
                    }).show();
                    return;
                }
            }

            ended = false;
            this.videoInfo = videoInfo;
            playStartTime = SystemClock.elapsedRealtime();
            loadVideoInfo(videoInfo);
        }

    }

    /**
     * Always saves progress, clears the restore flags, releases the wrapper's player and resets
     * orientation, speeds and volume. Only "normal", "error" and "complete" also close the media
     * session, controls, wrapper and audio effects and remove the registry entry; other types only
     * clear speedChanged.
     */
    public void performDestroy(String type) {
        AppHelper.logInfo("QT_PlayerPresenter", "performDestroy endType=" + type, new Object[0]);
        saveProgress();
        restoreState = false;
        pendingPlayOnEnter = false;
        LocalMediaPlayerWrapper wrapper = this.playerWrapper;
        if (wrapper != null) {
            AppHelper.logDebug("QT_LocalMediaPlayerWrapper", "destroy endType=" + type, new Object[0]);
            CommonUtils.onPlayerDestroy(wrapper.playConfig, wrapper.mediaPlayer, type);
            wrapper.callbackHolder.listener = null;
            wrapper.detach();
            MediaPlayerProxy proxy = wrapper.mediaPlayer;
            if (proxy != null) {
                proxy.release();
            }
        }

        if (!"normal".equals(type) && !"error".equals(type) && !"complete".equals(type)) {
            speedChanged = false;
        } else {
            MediaSessionManager sessionManager = this.mediaSessionHelper;
            if (sessionManager != null) {
                MediaSessionCompat session = sessionManager.mediaSession;
                session.setActive(false);
                MediaSessionCompat releasedSession = sessionManager.mediaSession;
                releasedSession.release();
                this.mediaSessionHelper = null;
            }

            // The page's end: the controls go with the wrapper (a switch keeps them for the next video).
            if (wrapper != null && wrapper.controller != null) {
                wrapper.controller.destroy();
            }
            this.playerWrapper = null;
            PlaylistModel playlist = this.playlistController;
            if (playlist != null) {
                playlist.playMode = 0;
                playlist.playModeSwitching = false;
            }

            playerView = null;
            // The equalizer, reverb, bass boost and virtualizer are released and nulled, and busy
            // is set, only when the equalizer feature is on.
            if (AppHelper.getService(PlayerService.class).isEqualizerEnabled()) {
                EqualizerPresenter equalizerPresenter = EqualizerPresenter.getInstance();
                Equalizer equalizer = equalizerPresenter.equalizer;
                if (equalizer != null) {
                    equalizer.release();
                }

                PresetReverb presetReverb = equalizerPresenter.presetReverb;
                if (presetReverb != null) {
                    presetReverb.release();
                }

                BassBoost bassBoost = equalizerPresenter.bassBoost;
                if (bassBoost != null) {
                    bassBoost.release();
                }

                Virtualizer virtualizer = equalizerPresenter.virtualizer;
                if (virtualizer != null) {
                    virtualizer.release();
                }

                equalizerPresenter.equalizer = null;
                equalizerPresenter.presetReverb = null;
                equalizerPresenter.bassBoost = null;
                equalizerPresenter.virtualizer = null;
                equalizerPresenter.busy = true;
            }

            if (isYoutubeVideo()) {
                EventBus.getDefault().post("youtube_webview_player_destroy");
            }

            // After this, getPresenter with the same tag builds a new instance.
            currentPresenter = null;
            presenters.remove(sessionTag);
        }

        orientationState = 0;
        currentSpeed = 1.0F;
        lastSpeed = 1.0F;
        VolumeUtils.release();
    }

    /**
     * Cancels any earlier load so only the newest callback can start playback. Online videos
     * record the load start for the timeout check. The coroutine reads history on the IO
     * dispatcher and hands back the merged info, or null.
     */
    public void loadVideoInfo(VideoInfo2 video) {
        cancelLoadJob();
        if (video.isOnline()) {
            lastLoadTime = System.currentTimeMillis();
        } else {
            lastLoadTime = -1L;
        }

        Function1 callback = new Function1() {
            @Override
            public Object invoke(Object result) {
                VideoInfo2 updatedVideoInfo = (VideoInfo2) result;
                if (updatedVideoInfo != null) {
                    PlayerPresenter presenter = PlayerPresenter.this;
                    presenter.videoInfo = updatedVideoInfo;
                    long currentTimeMillis = System.currentTimeMillis();
                    VideoInfo2 info = presenter.videoInfo;
                    info.lastPlayTime = currentTimeMillis;
                    if (info.isYoutube()) {
                        presenter.videoInfo.source = "youtube";
                    }

                    AppHelper.logInfo("QT_PlayerPresenter", "updateHistoryInfo current position=" + updatedVideoInfo.position,
                            new Object[0]);
                    // Starts only when no orientation change is pending; with 1 the start waits
                    // for the turned page.
                    if (presenter.adjustOrientation() != 1) {
                        presenter.startPlayer();
                    }
                } else {
                    ToastUtils.showShort(PlayerPresenter.this.context.getString(R.string.player_fail));
                    PlayerPresenter.this.sendBackEvent(false);
                }

                return null;
            }
        };
        loadJob = new k1(BuildersKt.launch(d1.a, PlayerVideoDataController.ioDispatcher, CoroutineStart.DEFAULT,
                (Function2) new LoadHistoryTask(video, callback, null)));
    }

    /**
     * The service decides whether to show an exit prompt; if it does, playback pauses and its
     * callback later sends the back event without exit.
     */
    public final boolean tryAuthorize() {
        if (AppHelper.getService(PlayerService.class).handleExit(context, sourceTag, () -> {
            sendBackEvent(false);
            return null;
        })) {
            pause();
            return true;
        }
        return false;
    }

    /**
     * Runs only while the site check has not passed, for a site with a name, and for type-2 source
     * ids; when the service shows its prompt, playback pauses.
     */
    public final boolean tryAuthorizeSite() {
        if (siteChecked) {
            return false;
        }
        VideoInfo2 info = this.videoInfo;
        if (info == null) {
            AppHelper.logWarnWithThrowable("QT_PlayerPresenter", "videoInfo is null", new NullPointerException(), new Object[0]);
            return false;
        }
        SiteInfo siteInfo = info.siteInfo;
        if (siteInfo != null && !TextUtils.isEmpty(siteInfo.getName())) {
            if (!IdPrefixChecks.isType2Id(sourceTag)) {
                return false;
            }
            if (AppHelper.getService(PlayerService.class).handleSiteExit(context, siteInfo, () -> {
                sendBackEvent(true);
                return null;
            })) {
                pause();
                return true;
            }
        }
        return false;
    }

    /**
     * Only for online loads (lastLoadTime not -1). The limit comes from remote config with a
     * default of 15000 ms; example: a load that started 20000 ms ago pauses and lets the service
     * offer a retry.
     */
    public final boolean tryRetryLoad() {
        if (videoInfo == null) {
            AppHelper.logWarn("QT_PlayerPresenter", "videoInfo is null", new Object[0]);
            return false;
        }
        if (lastLoadTime != -1L) {
            Preconditions.checkNotNull(RemoteConfig.appContext, "please call init method first");
            long lastTime = RemoteConfig.instance.getFunction("player_ui", "check_network")
                    .getLong("max_loading_time", 15000L);
            if (System.currentTimeMillis() - lastLoadTime > lastTime) {
                pause();
                return AppHelper.getService(PlayerService.class).handleLoadTimeout(context, videoInfo, () -> {
                    sendBackEvent(false);
                    return null;
                });
            }
            return false;
        }
        return false;
    }

    /**
     * Open dialogs are closed first. Cycle mode 0 (repeat one) replays at once; every other mode
     * marks the end and tells the host.
     */
    @Override
    public void onCompletion() {
        AppHelper.logInfo("QT_PlayerPresenter", "onCompletion", new Object[0]);
        DialogManager.Companion.getInstance().dismissAll();
        AnalyticsEvent completeEvent = (AnalyticsEvent) AppHelper.getServiceConfig("play_next_preview");
        completeEvent.put("act", "video_play_complete");
        completeEvent.report();
        LocalMediaPlayerWrapper wrapper = this.playerWrapper;
        if (wrapper != null && this.playlistController.cycleMode == 0) {
            wrapper.replay();
            AppHelper.logInfo("QT_PlayerPresenter", "replay", new Object[0]);
            return;
        }
        ended = true;
        PlayerHost host = playerUi;
        if (host != null) {
            host.onCompleted();
        }
        PlaylistModel playlist = this.playlistController;
        // Shuffle (cycle mode 3) always counts as having a next item. Otherwise there is a next
        // item while currentIndex + 1 < size, or when the list repeats (loop all), from its start.
        boolean hasNext;
        if (playlist.cycleMode != 3) {
            hasNext = !playlist.videoList.isEmpty()
                    && (playlist.currentIndex + 1 < playlist.videoList.size() || playlist.canRepeat());
        } else {
            hasNext = true;
        }
        // At the list's end, remote config show_video_end == 1 outside float mode shows the switch
        // view for the current video; otherwise a "complete" destroy closes the page through
        // tryExit or closes the float window.
        if (!hasNext) {
            Preconditions.checkNotNull(RemoteConfig.appContext, "please call init method first");
            if (RemoteConfig.instance.getFunction("app_ad_control", "video_switch_native").getInt("show_video_end", 0) == 1
                    && this.playlistController.playMode != 1) {
                videoSwitchShown = true;
                LocalMediaPlayerWrapper switchWrapper = this.playerWrapper;
                if (switchWrapper != null) {
                    VideoInfo2 info = this.videoInfo;
                    int index = this.playlistController.currentIndex;
                    ControllerListener controller = switchWrapper.controller;
                    if (controller != null) {
                        controller.showVideoSwitchView(info, index);
                    }
                }
                AppHelper.getService(PlayerOverlay.class).onPlayEnd(false, this.playlistController.playMode == 1,
                        audioMode || backgroundPlaying);
            } else {
                performDestroy("complete");
                if (context instanceof Activity) {
                    ExitFlags.exiting = true;
                    tryExit();
                } else {
                    FloatPlayer.floatSource = "complete";
                    FloatPlayer.Companion.dismiss(true, sessionTag);
                }
            }
            return;
        }
        // playlist.hasNext() is checked as well and can still stop here after the test above found
        // a next item.
        if (!this.playlistController.hasNext()) {
            performDestroy("complete");
            if (context instanceof Activity) {
                tryExit();
            } else {
                FloatPlayer.floatSource = "complete";
                FloatPlayer.Companion.dismiss(true, sessionTag);
            }
            return;
        }
        if (this.playlistController.hasNext()) {
            Preconditions.checkNotNull(RemoteConfig.appContext, "please call init method first");
            PlaylistModel switchPlaylist;
            // With show_video_switch on, outside float, background and audio mode, the next video
            // is offered in a switch view instead of playing. Example: index 4 of 5 wraps to 0; a
            // shuffle index out of range shows nothing.
            if (RemoteConfig.instance.getFunction("app_ad_control", "video_switch_native").getInt("show_video_switch", 0) == 1
                    && (switchPlaylist = this.playlistController).playMode != 1 && !backgroundPlaying && !audioMode) {
                int nextIndex;
                if (switchPlaylist.cycleMode == 3) {
                    nextIndex = switchPlaylist.nextIndex();
                } else {
                    nextIndex = (switchPlaylist.currentIndex + 1) % switchPlaylist.videoList.size();
                }

                if (nextIndex >= 0 && nextIndex < this.playlistController.videoList.size()) {
                    videoSwitchShown = true;
                    VideoInfo2 nextVideo = this.playlistController.videoList.get(nextIndex);
                    LocalMediaPlayerWrapper switchWrapper = this.playerWrapper;
                    if (switchWrapper != null) {
                        ControllerListener controller = switchWrapper.controller;
                        if (controller != null) {
                            controller.showVideoSwitchView(nextVideo, nextIndex);
                        }
                    }
                    AppHelper.getService(PlayerOverlay.class).onPlayEnd(false, this.playlistController.playMode == 1,
                            audioMode || backgroundPlaying);
                }
            } else {
                // Otherwise the next video plays straight away, by shuffle index or by step +1.
                PlaylistModel nextPlaylist = this.playlistController;
                if (nextPlaylist.cycleMode == 3) {
                    int randIndex = nextPlaylist.nextIndex();
                    if (randIndex != -1) {
                        playAt(randIndex);
                    }
                } else {
                    playOffset(1);
                }
            }

            AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
            event.put("act", "complete_next");
            event.put("type", "video");
            event.put("from", getPlayFrom());
            event.report();
        }
    }

    @Override
    public boolean isPlaying() {
        LocalMediaPlayerWrapper wrapper = this.playerWrapper;
        if (wrapper != null) {
            return wrapper.isPlaying();
        }
        return false;
    }

    /**
     * During A-B repeat, targets outside the range are ignored without notice. Example: range
     * 10000–20000 ms, progress 25000 does nothing.
     */
    public void seekTo(int progress, int max) {
        LocalMediaPlayerWrapper wrapper = this.playerWrapper;
        if (wrapper != null) {
            if (abRepeatEnabled) {
                long target = progress;
                if (target <= abRepeatEnd && target >= abRepeatStart) {
                    wrapper.seekTo(progress, max);
                }
            } else {
                wrapper.seekTo(progress, max);
            }

        }
    }

    /**
     * The value is saved when brightness is remembered, even if out of range. Example: max 255,
     * value 128 gives 0.50; 0 becomes 0.01; a ratio outside 0..1 such as -1 leaves the window
     * brightness unchanged.
     */
    public void setBrightness(int value) {
        brightness = value;
        PlayerService player = ServiceLocator.get(PlayerService.class);
        if (player != null && player.isBrightnessRemembered()) {
            PreferenceStore.putInt("player_screen_brightness", value);
        }
        Context hostContext = this.context;
        if (hostContext instanceof Activity) {
            Activity activity = (Activity) hostContext;
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            float ratio = (float) value / BrightnessUtils.getMaxBrightness();
            if (ratio >= 0.0F && ratio <= 1.0F) {
                attributes.screenBrightness = ratio == 0.0F ? 0.01F : ratio;
            }
            activity.getWindow().setAttributes(attributes);
        }
    }

    /**
     * Enters float mode unless a float transition is already marked (playModeSwitching) or the player
     * is already floating (playMode 1). Trigger 1 is a double click, 2 is the float button, and
     * anything else counts as automatic.
     */
    public void enterFloatMode(boolean needAuthorize, int trigger, boolean exitPage) {
        PlaylistModel playlist = this.playlistController;
        if (!playlist.playModeSwitching && playlist.playMode != 1) {
            if (isAbRepeatBlocking()) {
                return;
            }

            PlayerHost host = playerUi;
            if (host != null) {
                host.onEnterFloat();
            }

            if (trigger == 1) {
                CommonUtils.putBoolean("has_double_click_float", Boolean.valueOf(true));
            }

            // The authorization dialog hears "double_click" for trigger 1 and "button" for all
            // others, while analytics use button, double_click or auto.
            String authFrom = "double_click";
            String from;
            if (trigger == 2) {
                from = "button";
            } else if (trigger == 1) {
                from = "double_click";
            } else {
                from = "auto";
            }

            playingBeforeFloat = isPlaying();
            boolean authorized = false;
            // Without permission on an Activity, the dialog's callback opens the window later and
            // authorized stays false here. A non-Activity context with needAuthorize opens
            // nothing.
            if (needAuthorize) {
                if (trigger != 1) {
                    authFrom = "button";
                }

                Context hostContext = this.context;
                if (hostContext instanceof Activity) {
                    Activity activity = (Activity) hostContext;
                    String floatFrom = from;
                    AuthorizationCallback callback = result -> {
                        if (result) {
                            showFloatPlayer(exitPage, floatFrom);
                        }
                    };
                    boolean granted = AuthorizationChecker.isAuthorized(activity);
                    if (!granted) {
                        AuthorizationChecker.skipAuth = false;
                        if (activity != null) {
                            new FloatAuthorizationDialog(activity, this, callback, authFrom).show();
                            authorized = granted;
                        }
                    } else {
                        authorized = granted;
                    }
                }
            } else {
                // Without authorization requested, the current permission alone decides.
                authorized = AuthorizationChecker.isAuthorized(this.context);
            }

            if (authorized) {
                showFloatPlayer(exitPage, from);
            }
        }
    }

    /**
     * Detaches the player from the full-screen page and creates the float window. playModeSwitching
     * is set first so that repeated calls during the transition are ignored.
     */
    public final void showFloatPlayer(boolean exitPage, String from) {
        if (context == null) {
            return;
        }

        LocalMediaPlayerWrapper wrapper = this.playerWrapper;
        if (wrapper != null) {
            // The wrapper is readied for detaching before the page may close below.
            wrapper.prepareDetach();
        }

        playlistController.playModeSwitching = true;
        int orientation = context.getResources().getConfiguration().orientation;
        // A landscape page drops FLAG_FULLSCREEN (1024) and goes to portrait (1) before it is
        // left.
        if (context instanceof Activity && orientation == 2) {
            ((Activity) context).getWindow().clearFlags(1024);
            ((Activity) context).setRequestedOrientation(1);
        }

        if (context instanceof Activity) {
            if (exitPage) {
                sendBackEvent(false);
            }

            String sessionTag = this.sessionTag;
            FloatPlayer.Companion companion = FloatPlayer.Companion;
            AppHelper.logInfo("FloatPlayer", "show", new Object[0]);
            // A window is built only if none is showing, with start mode 2 so the float branch of
            // onCreate handles it.
            if (!companion.isShowing()) {
                LaunchOptions.Builder builder = new LaunchOptions.Builder();
                builder.startMode = 2;
                LaunchOptions.Params params = new LaunchOptions.Params(builder);
                new FloatPlayer(sessionTag, params, from);
            }
        }
    }

    /**
     * HTTP 4xx errors (extra 400–499) with a source URL let the service handle the page first; a
     * float window goes straight to handlePlayError. Everything else takes the general path below.
     */
    public void onError(int what, int extra, String msg, int errorCode) {
        if (extra >= 400 && extra < 500) {
            if (context instanceof Activity) {
                VideoInfo2 info = this.videoInfo;
                if (info != null && !TextUtils.isEmpty(info.sourceUrl)) {
                    PlayerService httpService = ServiceLocator.get(PlayerService.class);
                    Context hostContext = this.context;
                    VideoInfo2 current = this.videoInfo;
                    if (httpService.handleHttpError(hostContext, current.sourceUrl, current.referrer, () -> {
                        sendBackEvent(true);
                        return null;
                    })) {
                        return;
                    }
                }
            } else {
                handlePlayError();
                return;
            }
        }

        AppHelper.logWarn("QT_PlayerPresenter", "onErrorListener what=" + what + " extra=" + extra + " msg=" + msg,
                new Object[0]);
        // The filter list comes from remote config, default [".mp4"]; a path ending with any entry
        // gets no feedback dialog. Example: "a.mkv" against [".mp4"] is not filtered.
        ArrayList<String> defaultFormats = new ArrayList<>();
        defaultFormats.add(".mp4");
        Preconditions.checkNotNull(RemoteConfig.appContext, "please call init method first");
        List filterFormats = RemoteConfig.instance.getFunction("app_ui", "feedback")
                .getObject("filter_format", new TypeToken<List<String>>() {}.getType(), defaultFormats);
        VideoInfo2 videoInfo = this.videoInfo;
        String path;
        if (videoInfo != null) {
            path = videoInfo.path;
        } else {
            path = "";
        }

        Iterator iterator = filterFormats.iterator();
        boolean notFiltered;
        while (true) {
            if (!iterator.hasNext()) {
                notFiltered = true;
                break;
            }
            if (path.endsWith((String) iterator.next())) {
                notFiltered = false;
                break;
            }
        }

        Preconditions.checkNotNull(RemoteConfig.appContext, "please call init method first");
        boolean uploadEncrypted = RemoteConfig.instance.getFunction("app_ui", "feedback")
                .getBoolean("is_upload_encrypted", false);
        // Encrypted paths are offered for upload only when remote config allows it.
        boolean canUpload = !CommonUtils.isEncryptedPath(path) || uploadEncrypted;
        PlayerService service = ServiceLocator.get(PlayerService.class);
        if (service.isFeedbackEnabled() && this.videoInfo.isLocalFile() && notFiltered && canUpload) {
            if (context instanceof Activity) {
                String failedPath = path;
                // The first dialog callback closes the player. The second closes it for type-1
                // play sources, else only sets errorHandled, and posts the upload of the failed
                // file with its error code.
                new PlayErrorDialog(context, () -> {
                    handlePlayError();
                    return null;
                }, () -> {
                    if (IdPrefixChecks.isType1Id(getPlayFrom())) {
                        handlePlayError();
                    } else {
                        errorHandled = true;
                    }

                    new Handler().post(() -> service.uploadFailedFile(failedPath, errorCode));
                    return null;
                }).show();
            } else {
                handlePlayError();
            }
        } else {
            Context hostContext = this.context;
            CommonUtils.showFailure(hostContext, hostContext.getString(R.string.player_fail));
            handlePlayError();
        }

        // The listener hears of every error that reaches this point, with or without the dialog.
        VideoListener listener = playerListener;
        if (listener != null) {
            listener.onPlayerError();
        }
    }

    /**
     * Modes turn in the order 3 → 1 → 2 → 0 → 3: the toasts name them no loop, loop all, repeat
     * current and shuffle. Only repeat current turns on player looping; the mode is saved and the
     * listener told.
     */
    public void switchLoopMode(String act) {
        if (context == null) {
            return;
        }
        PlaylistModel playlist = this.playlistController;
        if (playlist != null) {
            int cycleMode = playlist.cycleMode;
            int newMode = 2;
            String state;
            if (cycleMode == 3) {
                LocalMediaPlayerWrapper wrapper = this.playerWrapper;
                if (wrapper != null) {
                    wrapper.setLooping(false);
                }
                LaunchOptions.Params params = this.playlistController.currentParams;
                if (params != null) {
                    params.loopAll = false;
                }
                ToastUtils.showShort(context.getString(R.string.video_more_loop_none));
                state = "1  ";
                newMode = 1;
            } else if (cycleMode == 1) {
                LocalMediaPlayerWrapper wrapper = this.playerWrapper;
                if (wrapper != null) {
                    wrapper.setLooping(false);
                }
                LaunchOptions.Params params = this.playlistController.currentParams;
                if (params != null) {
                    params.loopAll = true;
                }
                ToastUtils.showShort(context.getString(R.string.video_more_loop_all));
                state = "3 ";
            } else if (cycleMode == 2) {
                LocalMediaPlayerWrapper wrapper = this.playerWrapper;
                if (wrapper != null) {
                    wrapper.setLooping(true);
                }
                ToastUtils.showShort(context.getString(R.string.video_more_repeat_current));
                state = "2  ";
                newMode = 0;
            } else {
                LocalMediaPlayerWrapper wrapper = this.playerWrapper;
                if (wrapper != null) {
                    wrapper.setLooping(false);
                }
                ToastUtils.showStringRes(R.string.video_shuffle_play);
                state = "4  ";
                newMode = 3;
            }
            this.playlistController.cycleMode = newMode;
            PreferenceStore.putInt("video_loop_mode", newMode);
            AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
            event.put("type", "video");
            event.put("from", getPlayFrom());
            event.put("act", act);
            event.put("state", state);
            event.report();
            SettingsListener listener = settingListener;
            if (listener != null) {
                listener.onLoopModeChange(newMode);
            }
        }
    }

    /**
     * Without a host nothing happens and backPressed stays unchanged.
     */
    public void sendBackEvent(boolean exit) {
        PlayerHost host = playerUi;
        if (host != null) {
            backPressed = true;
            host.onBackEvent(exit);
        }
    }

    /**
     * On a grant, float mode is entered without the dialog (trigger 0, leaving the page), then the
     * last Activity in the stack goes to the back. A copy of the list is polled so the stack
     * itself is unchanged.
     */
    public Unit onAutoFloatResult(Boolean granted) {
        if (granted) {
            enterFloatMode(false, 0, true);
            ActivityStack value = (ActivityStack) ActivityStack.instance.getValue();
            if (value.activities == null) {
                value.activities = new LinkedList<>();
            }
            LinkedList activities = value.activities;
            Activity activity = (Activity) new LinkedList<>(activities).pollLast();
            if (activity != null) {
                try {
                    activity.moveTaskToBack(true);
                } catch (Exception e) {
                    // Moving the task may fail if the activity is already finishing.
                }
            }
        }
        return null;
    }

    /**
     * When enterBackground is set, the player keeps running: its surface and render are released,
     * it is detached from the host and the context becomes the app context. Otherwise the service
     * stops, listeners and Activity context are dropped, and outside float mode a "normal" destroy
     * and cleanup follow.
     */
    public void onFullScreenResourceRelease(boolean isBackgroundPlayDestroy, boolean isDestroyForHiddenChange) {
        AppHelper.logInfo("QT_PlayerPresenter", "onFullScreenResourceRelease isBackgroundPlayDestroy=" + isBackgroundPlayDestroy
                + " isDestroyForHiddenChange=" + isDestroyForHiddenChange, new Object[0]);
        if (!isBackgroundPlayDestroy) {
            DialogManager.Companion.getInstance().dismissAll();
        }
        // Dialogs were already closed above unless this is a background-play destroy.
        if (enterBackground) {
            AppHelper.logInfo("QT_PlayerPresenter", "enterBackgroundPlay", new Object[0]);
            enterBackground = false;
            backgroundPlaying = true;
            LocalMediaPlayerWrapper wrapper = this.playerWrapper;
            if (wrapper != null) {
                wrapper.prepareDetach();
                MediaPlayerProxy proxy = this.playerWrapper.mediaPlayer;
                if (proxy != null) {
                    MediaPlayerCore playerCore = proxy.playerCore;
                    if (playerCore != null) {
                        playerCore.releaseSurface();
                    }
                }
                MediaPlayerProxy renderProxy = this.playerWrapper.mediaPlayer;
                if (renderProxy != null) {
                    renderProxy.pauseRender();
                }
                BackgroundPlayHelper helper = this.playerWrapper.backgroundHelper;
                if (helper != null) {
                    helper.release();
                }
                this.playerWrapper.detach();
                playerUi = null;
            }
            reportExit();
            this.context = CommonEnv.INSTANCE.getAppContext();
            EventBus.getDefault().post(new EventData("player_ui_destroy", Boolean.valueOf(IdPrefixChecks.isType2Id(sourceTag))));
            return;
        }
        Context hostContext = this.context;
        if (hostContext == null) {
            return;
        }
        VideoPlayerService.Stopper.stop(hostContext);
        playerListener = null;
        if (this.context instanceof Activity) {
            this.context = null;
        }
        PlaylistModel playlist = this.playlistController;
        if (playlist != null && playlist.playMode != 1) {
            performDestroy("normal");
            // The host is kept while a float window shows, since the window may still use it.
            if (!FloatPlayer.isFloatWindowShowing()) {
                playerUi = null;
            }
            audioMode = false;
            List<VideoInfo2> list = audioPlaylist;
            if (list != null) {
                list.clear();
                audioPlaylist = null;
            }
            // The exit report and destroy event go out only for a real page close, not for
            // background-play or hidden-state destroys.
            if (!isBackgroundPlayDestroy && !isDestroyForHiddenChange) {
                reportExit();
                EventBus.getDefault().post(new EventData("player_ui_destroy", Boolean.valueOf(IdPrefixChecks.isType2Id(sourceTag))));
            }
            Runnable runnable = delayedTask;
            if (runnable != null) {
                TaskScheduler.cancel(runnable);
            }
            cancelLoadJob();
        }
    }

    /**
     * Reports a timing such as t0 as a play_action with the duration in ms and the monitor name as
     * item type.
     */
    public static Unit reportDuration(String itemType, String act, Long duration) {
        AnalyticsEvent event = (AnalyticsEvent) AppHelper.getServiceConfig("play_action");
        event.put("act", act);
        event.put("duration", "" + duration);
        event.put("item_type", itemType);
        event.report();
        return null;
    }

}
