/*
 * Wraps a PlayerEngine built by PlayerFactory behind the BasePlayer contract. openVideo turns path
 * strings into URIs, packs them with the looping, hardware and source settings into a
 * SourceRequest, creates the engine, attaches this class's listener fields and hands over the data
 * source. Engine events come back through those listeners and PreparedListener and are forwarded
 * to the shared PlaybackCallback, which also supplies the state that isInPlaybackState checks.
 * Many controls touch the engine only once prepared is true and that state allows playback;
 * otherwise they return defaults, or, for seeks, keep the position in seekWhenPrepared for
 * onPrepared to apply. Surface binding is posted to the Handler, factory states 1004 and 1008 skip
 * engine resets and change seek readiness, and closePlayer clears the engine, surface and flags so
 * the next open starts over.
 */
package e.a.a.b.c.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import app.media.video.engine.core.PlaybackCallback;
import app.media.video.engine.core.PlaybackListener;
import app.media.video.engine.core.info.PlaybackStats;
import app.media.kit.play.core.track.SubtitleTrackList;
import app.media.video.engine.core.player.fallback.FallbackMediaPlayer;
import media.player.sdk.core.engine.surface.PlayerBackend;
import media.player.sdk.core.engine.surface.PlayerImpl;
import media.player.sdk.core.engine.surface.PlayerSurface;
import app.media.kit.library.player.util.LogUtils;
import app.media.kit.library.player.subtitle.SubtitleCue;
import app.common.media.AudioSegmentInfo;
import app.media.exo.ExoPlayerEngine;

import java.io.File;
import java.util.List;
import java.util.Map;

public class NativePlayer extends BasePlayer implements
        PlayerFactory.PlayerControl,
        PlayerBackend,
        PlaybackListener {
    /**
     * Engine built by openVideo through playerFactory; resetPlayer sets it back to null, and while
     * it is non-null with selectedTrack other than -1, openVideo only reattaches the display
     * instead of building a new one.
     */
    public PlayerEngine player = null;
    /**
     * Receives every forwarded engine event and supplies the playback state; openVideo does
     * nothing while it is null, and closePlayer clears it, so a new callback must be set before
     * the next open.
     */
    public PlaybackCallback callback;

    /**
     * One URI per path given to openVideo, in the same order; captureFrame reads the path of the
     * first entry, and closePlayer sets the array to null.
     */
    public Uri[] mediaUris;
    public Map<String, String> headers;

    /**
     * Cached engine duration; -1 means unknown, and getDuration reuses only values above 0.
     */
    public int duration;
    public boolean prepared;
    public boolean hasVideoSize;

    public int videoWidth;
    public int videoHeight;

    public Handler handler;

    /**
     * Seek target kept while the engine can't seek yet; openVideo and onPrepared apply it and set
     * it back to 0, so 0 means no pending seek.
     */
    public int seekWhenPrepared;
    public boolean firstVideoFrameShown = false;
    public boolean firstAudioFrameShown = false;
    /**
     * Last position read from the engine, returned whenever it can't be queried; closePlayer
     * resets it to 0.
     */
    public int lastPosition = 0;

    public boolean looping;

    public PlayerSurface videoSurface;
    public PlayerImpl surfaceContainer;

    public PlayerFactory playerFactory;
    /**
     * Compared only against -1: any other value makes openVideo wait for videoSurface and reuse an
     * existing engine, and decides whether seeks in states 1004/1008 wait for hasVideoSize or for
     * firstFrameReady.
     */
    public int selectedTrack;
    /**
     * Stored by setExternalSource and passed as dataSource in the next openVideo request.
     */
    public AudioSegmentInfo externalSource;

    /**
     * Keeps the application context rather than the one given; the handler is the thread that
     * setDisplay, onSurfaceChanged and open failures post their work to.
     */
    public NativePlayer(Context context, Handler handler) {
        super(context.getApplicationContext());
        this.handler = handler;
    }

    /**
     * Listener of the current open, kept so a seek requested before preparation can also update
     * its seekPosition.
     */
    public PreparedListener prepareListener;

    /**
     * Updates the flag and stored size, resizes the attached surface layout to the event's width
     * and height, then tells the callback.
     */
    public PlayerEngine.OnVideoSizeChangedListener videoSizeListener =
            new PlayerEngine.OnVideoSizeChangedListener() {
                public void onVideoSizeChanged(PlayerEngine mp, int width, int height, int sarNum) {
                    LogUtils.debug("QT_NativeMediaPlayer", "onVideoSizeChanged width = " + width + " height = " + height);

                    hasVideoSize = true;
                    // These getters return 0 until the engine is prepared and in a playback state,
                    // so the stored size can differ from the event's width and height, which the
                    // layout and callback receive directly.
                    videoWidth = getVideoWidth();
                    videoHeight = getVideoHeight();
                    if (surfaceContainer != null && surfaceContainer.surface != null) {
                        surfaceContainer.surface.setLayout(width, height, 0);
                    }
                    if (callback != null) {
                        callback.onVideoSizeChanged(width, height);
                    }
                }
            };

    public PlayerEngine.OnCompletionListener completionListener =
            new PlayerEngine.OnCompletionListener() {
                public void onCompletion(PlayerEngine mp) {
                    if (callback != null) {
                        callback.onCompletion();
                    }
                }
            };

    public PlayerEngine.OnErrorListener errorListener =
            new PlayerEngine.OnErrorListener() {
                // Returns the callback's answer as the handled flag; with no callback the error
                // counts as unhandled (false).
                public boolean onError(PlayerEngine mp, int framework_err, int impl_err, String errString, int errorCode) {
                    LogUtils.debug("QT_NativeMediaPlayer", "Error: " + framework_err + "," + impl_err + ", errCode=" + errorCode);
                    if (callback != null) {
                        return callback.onError(framework_err, impl_err, errString, errorCode);
                    }
                    return false;
                }
            };

    public PlayerEngine.OnBufferingUpdateListener bufferListener =
            new PlayerEngine.OnBufferingUpdateListener() {
                public void onBufferingUpdate(PlayerEngine mp, int percent) {
                    if (callback != null) {
                        callback.onBufferingUpdate(percent);
                    }
                }

                @Override
                public void onPositionUpdate() {
                    // Called only to refresh lastPosition; the returned value is discarded.
                    getCurrentPosition();
                }
            };

    public PlayerEngine.OnInfoListener infoListener =
            new PlayerEngine.OnInfoListener() {
                public boolean onInfo(PlayerEngine mp, int what, int extra) {
                    // Reports the event as not handled when there is no engine or no callback to
                    // forward to.
                    if (player == null || callback == null) {
                        return false;
                    }

                    // Code 701 is forwarded as buffering start and 702 as buffering end, both then
                    // returning true.
                    if (what == 701) {
                        LogUtils.debug("QT_NativeMediaPlayer", "BufferingStart currPos = " + getCurrentPosition());
                        callback.onMediaInfoBufferingStart();
                    } else if (what == 702) {
                        LogUtils.debug("QT_NativeMediaPlayer", "BufferingEnd");
                        callback.onMediaInfoBufferingEnd();
                    } else if (what == 3) {
                        LogUtils.debug("QT_NativeMediaPlayer", "onVideoRenderedFirstFrame");
                        // The first-frame callback fires once per open: ret holds the flag before
                        // it is set, so the first event returns false and later ones return true;
                        // openVideo clears the flag again.
                        boolean ret = firstVideoFrameShown;
                        if (!firstVideoFrameShown) {
                            firstVideoFrameShown = true;
                            callback.onFirstVideoFrame();
                        }
                        return ret;
                    } else if (what == 607) {
                        LogUtils.info("QT_NativeMediaPlayer", "onVM3U8Info");
                        // Code 607 is passed on with its extra value unchanged.
                        callback.onInfo(what, extra);
                    } else if (what == 4) {
                        LogUtils.debug("QT_NativeMediaPlayer", "onAudioRenderedFirstFrame");
                        // Same once-per-open pattern as the video branch, for the first audio
                        // frame.
                        boolean ret = firstAudioFrameShown;
                        if (!firstAudioFrameShown) {
                            firstAudioFrameShown = true;
                            callback.onFirstAudioFrame();
                        }
                        return ret;
                    }
                    // Any code without its own return, including unknown ones, reports true.
                    return true;
                }

                @Override
                public void onSubtitleCues(List<SubtitleCue> cues) {
                    if (callback != null) {
                        callback.onSubtitleCues(cues);
                    }
                }
            };

    public PlayerEngine.OnSeekCompleteListener seekCompleteListener =
            new PlayerEngine.OnSeekCompleteListener() {
            };

    public PlayerEngine.OnTimedTextListener timedTextListener =
            new PlayerEngine.OnTimedTextListener() {
            };

    public PlayerEngine.OnStartListener startListener = new PlayerEngine.OnStartListener() {
    };

    public PlayerEngine.OnRenderListener renderListener = new PlayerEngine.OnRenderListener() {
    };

    public PlayerEngine.OnSeekListener seekListener = new PlayerEngine.OnSeekListener() {
    };

    @Override
    public void openVideo(String[] paths) {
        mediaUris = new Uri[paths.length];
        for (int idx = 0; idx < paths.length; idx++) {
            Uri uri = Uri.parse(paths[idx].trim());
            String scheme = uri.getScheme();

            // A URI with a non-file scheme is swapped for a file URI only when it has no path and
            // the raw string names an existing file; schemeless and file-scheme strings are
            // checked as files directly.
            if (scheme != null && !scheme.equals("file")) {
                if (TextUtils.isEmpty(uri.getPath())) {
                    File file = new File(paths[idx]);
                    if (file.exists()) {
                        uri = Uri.fromFile(file);
                    }
                }
            } else {
                File file = new File(paths[idx]);
                if (file.exists()) {
                    uri = Uri.fromFile(file);
                }
            }
            mediaUris[idx] = uri;
        }

        LogUtils.debug("QT_NativeMediaPlayer", "openVideo");
        // Without URIs or a callback nothing is opened, though mediaUris still holds the parsed
        // array.
        if (mediaUris != null && mediaUris.length != 0 && callback != null) {
            // With a track selected, opening returns silently until a video surface exists.
            if (selectedTrack != -1 && videoSurface == null) {
                return;
            }

            LogUtils.debug("QT_NativeMediaPlayer", "openVideo mIsPrepared = " + prepared);
            // In that case an existing engine is reused and only bound to the current surface.
            if (player != null && selectedTrack != -1) {
                setDisplay();
                return;
            }

            // Clears the per-open flags so the first-frame callbacks and seek readiness start
            // afresh for this engine.
            firstVideoFrameShown = false;
            firstAudioFrameShown = false;
            hasVideoSize = false;
            firstFrameReady = false;
            try {
                prepared = false;
                // Marks the duration unknown so getDuration asks the new engine.
                duration = -1;

                PlayerRequest.RequestBuilder builder = new PlayerRequest.RequestBuilder();
                builder.context = context.getApplicationContext();
                builder.useHardware = callback.isHardwareEnabled();
                builder.looping = looping;
                builder.handler = handler;
                builder.uris = mediaUris;
                builder.dataSource = externalSource;
                builder.listener = this;
                // Carries the factory state read through getPlayerState, -1 when no factory is
                // set.
                builder.flags = getPlayerState();
                PlayerRequest.SourceRequest request = new PlayerRequest.SourceRequest(builder);

                player = playerFactory.create(request);
                if (callback != null) {
                    callback.onMediaInfo(player.getMediaInfo());
                }

                // Outside factory states 1004 and 1008 the new engine is reset before listeners
                // are attached; those two states also skip the reset in resetPlayer and
                // closePlayer.
                if (getPlayerState() != 1004 && getPlayerState() != 1008) {
                    resetInternal();
                }

                // The new listener captures the pending seek as it stands now; later seekTo or
                // seekToAccurate calls update its seekPosition.
                prepareListener = new PreparedListener(seekWhenPrepared);
                player.setOnPreparedListener(prepareListener);
                player.setOnVideoSizeChangedListener(videoSizeListener);
                player.setOnCompletionListener(completionListener);
                player.setOnErrorListener(errorListener);
                player.setOnBufferingUpdateListener(bufferListener);
                player.setOnInfoListener(infoListener);
                player.setOnSeekCompleteListener(seekCompleteListener);
                player.setOnTimedTextListener(timedTextListener);
                player.setOnStartListener(startListener);
                player.setOnRenderListener(renderListener);
                player.setOnSeekListener(seekListener);

                player.setStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(mediaUris, headers);
                player.setKeepScreenOn(true);

                // Autoplay is enabled only when a resume position is pending. Example:
                // seekWhenPrepared = 30000 seeks there (accurately in states 1004/1008), resets
                // the field to 0 and turns autoplay on; with 0 autoplay stays off.
                boolean started = seekWhenPrepared != 0;
                if (seekWhenPrepared != 0) {
                    if (getPlayerState() != 1004 && getPlayerState() != 1008) {
                        player.seekTo(seekWhenPrepared);
                    } else {
                        player.seekToAccurate(seekWhenPrepared);
                    }
                    seekWhenPrepared = 0;
                }
                player.setAutoPlay(started);

                callback.onOpenStarted();
            } catch (Exception ex) {
                // Failures are not thrown to the caller; they are reported later on the handler
                // thread through PlaybackErrorTask.
                handler.post(new PlaybackErrorTask(this, ex));
            }
        }
    }

    @Override
    public int getPlayerState() {
        if (playerFactory != null) {
            return playerFactory.state;
        }
        return -1;
    }

    @Override
    public void setVideoLayout(int layout) {
        LogUtils.info("QT_NativeMediaPlayer", "setVideoLayout mode = " + layout);
        // Layout changes made before preparation or without a surface container are dropped, not
        // stored.
        if (prepared && isInPlaybackState() && surfaceContainer != null) {
            surfaceContainer.setLayoutMode(layout);
        }
    }

    @Override
    public SubtitleTrackList getPlayerMetadata() {
        // Subtitle tracks are available only from a prepared engine in a playback state; otherwise
        // null.
        if (player == null || !isInPlaybackState()) {
            return null;
        }

        if (prepared) {
            return player.getSubtitleTracks();
        }

        return null;
    }

    public View getSurfaceView() {
        if (videoSurface != null) {
            return videoSurface.getSurfaceView();
        }
        return null;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public int getBufferPercent() {
        if (player != null && prepared && isInPlaybackState()) {
            return player.getBufferPercent();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // In states 1004/1008 the engine is read without a try block, so its exceptions reach the
        // caller; in other playback states failures are printed and the last known position is
        // returned.
        if (player != null && prepared && (getPlayerState() == 1004 || getPlayerState() == 1008)) {
            lastPosition = player.getCurrentPosition();
            return lastPosition;
        } else if (player != null && prepared && isInPlaybackState()) {
            try {
                lastPosition = player.getCurrentPosition();
                return lastPosition;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lastPosition;
    }

    @Override
    public int getDuration() {
        // The first positive duration is cached; an engine answer of 0 is asked again on every
        // call, and when the engine can't be queried the cache resets to -1, which is returned.
        if (player != null && prepared && (getPlayerState() == 1004 || getPlayerState() == 1008)) {
            if (duration > 0) {
                return duration;
            }
            duration = player.getDuration();
            return duration;
        } else if (player != null && prepared && isInPlaybackState()) {
            if (duration > 0) {
                return duration;
            }
            try {
                duration = player.getDuration();
                return duration;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        duration = -1;
        return duration;
    }

    @Override
    public int getSurfaceType() {
        // -1 means no surface is attached; otherwise the type decides how setDisplay binds it (1
        // as TextureView, 0 through a SurfaceHolder).
        PlayerSurface view = surfaceContainer == null ? null : surfaceContainer.surface;
        return view == null ? -1 : view.getSurfaceType();
    }

    @Override
    public int getPlaybackCacheSize() {
        // Like the buffer percentage, reports 0 rather than querying an unprepared engine.
        if (player != null && prepared && isInPlaybackState()) {
            return player.getPlaybackCacheSize();
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        try {
            if (player != null && prepared && isInPlaybackState()) {
                return player.getVideoWidth();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public boolean isInPlaybackState() {
        // The state comes from the callback, not the engine: values 0, 1 and 6 count as not
        // playable, every other value as playable.
        if (callback == null || player == null) {
            return false;
        }

        int currState = callback.getCurrState();
        return currState != 0
                && currState != 1
                && currState != 6;
    }

    @Override
    public int isSeekable() {
        return player != null ? player.isSeekable() : 0;
    }

    /**
     * Forwards to the engine only; the surface objects stay attached.
     */
    @Override
    public void releaseTexture() {
        LogUtils.debug("QT_NativeMediaPlayer", "releaseTexture");
        if (player != null) {
            player.releaseTexture();
        }
    }

    /**
     * Rebinds the display only when the factory state is 1001 and the engine is prepared, then
     * posts onSurfaceUpdated; both steps need a callback and a factory.
     */
    public void onSurfaceChanged() {
        if (callback == null || playerFactory == null) {
            return;
        }

        LogUtils.debug("QT_NativeMediaPlayer", "surfaceChanged");
        int state = playerFactory.state;
        if (player != null && videoSurface != null) {
            if (state != 1002 && state == 1001) {
                if (prepared) {
                    setDisplay();
                }
            }
        }

        // Posted to the same handler after any setDisplay task above, so the callback runs once
        // that binding has been attempted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSurfaceUpdated();
                }
            }
        });
    }

    @Override
    public PlaybackStats getPlayerStats() {
        return player != null ? player.getPlayerStats() : null;
    }

    @Override
    public PlaybackStats getVideoStats() {
        return player != null ? player.getVideoStats() : null;
    }

    /**
     * Set only by markPrepared and cleared by openVideo and closePlayer; with selectedTrack -1,
     * seeks in states 1004/1008 wait for it.
     */
    public boolean firstFrameReady;

    /**
     * Notifies the callback first, then queues the display binding on the handler.
     */
    public void onSurfaceCreated() {
        LogUtils.debug("QT_NativeMediaPlayer", "surfaceCreated mSeekWhenPrepared1 = " + seekWhenPrepared);
        if (callback != null) {
            callback.onSurfaceReady();
        }

        setDisplay();
    }

    @Override
    public boolean isVideoRendering() {
        // Needs a size event or markPrepared first, so an engine that reports rendering before any
        // size is still counted as not rendering.
        return hasVideoSize && player != null && player.isVideoRendering();
    }

    @Override
    public boolean isBuffering() {
        return player != null && player.isBuffering();
    }

    @Override
    public void pause() {
        LogUtils.info("QT_NativeMediaPlayer", "pause");
        // canPause repeats the readiness checks and adds the engine's own answer, so pause is
        // skipped when the engine says it can't pause.
        if (player != null && prepared && isInPlaybackState() && canPause()) {
            try {
                player.pause();
                LogUtils.info("QT_NativeMediaPlayer", "pause real");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getVideoHeight() {
        try {
            if (player != null && prepared && isInPlaybackState()) {
                return player.getVideoHeight();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Releases the engine but keeps the reference; resetPlayer sets it to null afterwards,
     * closePlayer does not.
     */
    @Override
    public void release() {
        if (player != null) {
            try {
                this.player.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void requestVideoFocus() {
        // Nothing happens while no video surface exists.
        View view = getSurfaceView();
        if (view != null) {
            view.requestFocus();
        }
    }

    /**
     * Seeks at once when prepared and in a playback state outside states 1004/1008; in those
     * states it also needs hasVideoSize with a track selected, or firstFrameReady with
     * selectedTrack -1. Otherwise the position is stored for onPrepared and false returned.
     * Example: state 1004, selectedTrack -1, firstFrameReady false: seekTo(5000) stores 5000 and
     * returns false. An engine exception returns false without storing anything.
     */
    @Override
    public boolean seekTo(int position) {
        LogUtils.info("QT_NativeMediaPlayer", "seekTo position = " + position);
        if (player != null && prepared && isInPlaybackState() &&
                (getPlayerState() != 1004 && getPlayerState() != 1008
                        || ((getPlayerState() == 1004 || getPlayerState() == 1008) &&
                        ((selectedTrack != -1 && hasVideoSize) || (selectedTrack == -1 && firstFrameReady)))
                )
        ) {
            try {
                player.seekTo(position);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            seekWhenPrepared = position;
            if (prepareListener != null) {
                prepareListener.seekPosition = position;
            }
        }
        return false;
    }

    @Override
    public void setBackgroundColor(int color) {
        View view = getSurfaceView();
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        View view = getSurfaceView();
        if (view != null) {
            view.setLayoutParams(params);
        }
    }

    @Override
    public void start() {
        LogUtils.info("QT_NativeMediaPlayer", "start");
        // Calls made before preparation are dropped; playback then begins from PreparedListener
        // when the callback's state is 3, or through autoplay.
        if (player != null && prepared && isInPlaybackState()) {
            try {
                player.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sets all three readiness flags at once, so controls and seeks proceed without waiting for
     * onPrepared or a size event.
     */
    @Override
    public void markPrepared() {
        this.prepared = true;
        this.hasVideoSize = true;
        this.firstFrameReady = true;
    }

    @Override
    public void resetPlayer() {
        // Order matters: pause while the engine is still usable, reset it (except in states
        // 1004/1008), release it, then drop the reference so the next openVideo builds a new
        // engine.
        pausePlayback();
        if (getPlayerState() != 1004 && getPlayerState() != 1008) {
            resetInternal();
        }
        release();
        player = null;
    }

    @TargetApi(10)
    @Override
    public Bitmap captureFrame() {
        if (player != null && mediaUris != null && mediaUris.length != 0 && prepared && isInPlaybackState()) {
            try {
                // Captures at the path of the first URI and the current position, only from a
                // prepared engine in a playback state; failures yield null.
                return player.captureFrame(mediaUris[0].getPath(), getCurrentPosition());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void closePlayer() {
        LogUtils.debug("QT_NativeMediaPlayer", "closePlayer");

        // Pauses, resets (except in states 1004/1008), releases and closes the engine, detaches
        // and releases the surfaces, then clears the callback and every per-open flag; the engine
        // reference itself is kept.
        pausePlayback();
        if (getPlayerState() != 1004 && getPlayerState() != 1008) {
            resetInternal();
        }
        release();

        if (getPlayerState() != 1004 && getPlayerState() != 1008) {
            if (player != null) {
                try {
                    this.player.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (surfaceContainer != null) {
            surfaceContainer.surfaceHolder = null;
            surfaceContainer.surface = null;
            surfaceContainer.attachedToWindow = false;
        }

        if (videoSurface != null) {
            videoSurface.release();
        }

        videoSurface = null;
        surfaceContainer = null;
        callback = null;

        prepared = false;
        hasVideoSize = false;
        firstFrameReady = false;

        firstVideoFrameShown = false;
        firstAudioFrameShown = false;

        mediaUris = null;
        lastPosition = 0;
    }

    /**
     * Resets the engine and prints, rather than throws, any failure, so the teardown steps after
     * it still run.
     */
    public void resetInternal() {
        if (player != null) {
            try {
                this.player.reset();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Checks player and surfaceContainer on the caller's thread and again inside the posted task,
     * because either field can be cleared before the task runs. Type 1 is bound as a TextureView,
     * type 0 through its SurfaceHolder; any other type binds nothing.
     */
    public final void setDisplay() {
        LogUtils.debug("QT_NativeMediaPlayer", "setDisplay");
        if (player == null || surfaceContainer == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (player == null || surfaceContainer == null) {
                    return;
                }

                try {
                    PlayerSurface surface = surfaceContainer.surface;

                    if (surface == null) {
                        return;
                    }

                    int type = surface != null ? surface.getSurfaceType() : -1;
                    switch (type) {
                        case 1: {
                            player.setVideoTextureView((TextureView) surfaceContainer.surface.getSurfaceView());
                            break;
                        }

                        case 0: {
                            player.setDisplay(surfaceContainer.surface.getSurfaceHolder());
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void pausePlayback() {
        LogUtils.info("QT_NativeMediaPlayer", "stop");
        // Same guarded pause as pause(); resetPlayer and closePlayer call it before tearing the
        // engine down.
        if (player != null && prepared && isInPlaybackState() && canPause()) {
            try {
                player.pause();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean setPlayerOption(String name) {
        // Options are passed on only to a prepared engine in a playback state; otherwise false.
        if (player == null || !isInPlaybackState() || !prepared) {
            return false;
        }

        return player.setPlayerOption(name);
    }

    @Override
    public boolean seekToAccurate(int position) {
        // Without a player, or outside states 1004/1008, this goes through seekTo and returns
        // what seekTo returned.
        if (player == null || (getPlayerState() != 1004 && getPlayerState() != 1008)) {
            return seekTo(position);
        } else if (prepared && isInPlaybackState() &&
                ((selectedTrack != -1 && hasVideoSize) || (selectedTrack == -1 && firstFrameReady))
        ) {
            // Same readiness rule as seekTo in states 1004/1008, but here an engine exception is
            // not caught and reaches the caller.
            player.seekToAccurate(position);
            return true;
        } else {
            // Stored like in seekTo, so onPrepared retries it.
            seekWhenPrepared = position;
            if (prepareListener != null) {
                prepareListener.seekPosition = position;
            }
        }
        return false;
    }

    @Override
    public boolean hasPlayerOption(String name) {
        if (player == null || !isInPlaybackState() || !prepared) {
            return false;
        }
        return player.hasPlayerOption(name);
    }

    @Override
    public void setLooping(boolean looping) {
        // Kept for the next openVideo request as well as applied to a current engine.
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        // Read only by openVideo when it sets the engine's data source, so it affects the next
        // open.
        this.headers = headers;
    }

    @Override
    public boolean canPause() {
        // Reports false before preparation or outside a playback state; an engine exception also
        // gives false.
        if (player == null || !prepared || !isInPlaybackState()) {
            return false;
        }

        try {
            return player.canPause();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        if (player == null) {
            return;
        }

        // Speed is applied only to ExoPlayerEngine or FallbackMediaPlayer engines; for others the call does
        // nothing.
        if (player instanceof ExoPlayerEngine || player instanceof FallbackMediaPlayer) {
            player.setPlaybackSpeed(speed);
        }
    }

    @Override
    public void setMuted(boolean mute) {
        // Passed straight to an existing engine; without one the setting is not stored.
        if (player != null) {
            player.setMuted(mute);
        }
    }

    @Override
    public void setExternalSource(AudioSegmentInfo segmentInfo) {
        this.externalSource = segmentInfo;
    }

    /**
     * Marks the engine prepared, reports the captured seek position through onPrepareStart, then
     * starts playback itself only when the callback's state is 3. With a known video size it first
     * fixes the surface size and starts only if the surface already matches. A position still in
     * seekWhenPrepared is then applied through seekToAccurate and cleared only when that seek
     * succeeds.
     */
    public final class PreparedListener implements PlayerEngine.OnPreparedListener {
        public int seekPosition;

        public PreparedListener(int seekPosition) {
            this.seekPosition = seekPosition;
        }

        public void onPrepared(PlayerEngine mp) {
            prepared = true;
            if (callback != null) {
                callback.onPrepareStart(seekPosition);
            }
            // Cleared so the same position is not reported again by a later call.
            seekPosition = 0;

            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            LogUtils.debug("QT_NativeMediaPlayer", "onPrepared mVideoWidth=" + videoWidth + " mVideoHeight=" + videoHeight);

            // Example: a 1920x1080 video on a surface still measuring 1280x720 gets setFixedSize
            // but is not started here; a matching surface starts at once.
            if (videoWidth != 0 && videoHeight != 0 && videoSurface != null) {
                videoSurface.setFixedSize(videoWidth, videoHeight);
                if (videoSurface.getSurfaceWidth() == videoWidth && videoSurface.getSurfaceHeight() == videoHeight) {
                    if (callback != null && callback.getCurrState() == 3) {
                        NativePlayer.this.start();
                    }
                }
            } else {
                if (callback != null && callback.getCurrState() == 3) {
                    NativePlayer.this.start();
                }
            }

            if (seekWhenPrepared != 0) {
                LogUtils.debug("QT_NativeMediaPlayer", "onPrepared mSeekWhenPrepared = " + seekWhenPrepared);
                // If the engine still can't seek, seekToAccurate stores the position again, so it
                // stays pending.
                if (seekToAccurate(seekWhenPrepared)) {
                    seekWhenPrepared = 0;
                }
            }
        }
    }
}
