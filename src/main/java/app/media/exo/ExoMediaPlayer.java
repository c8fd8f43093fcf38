/*
 * Adapts a media engine instance to the PlayerCore interface, so callers drive it through
 * PlayerCore methods and hear back through PlayerCore listeners. The constructor builds the track
 * selector, renderers factory, load control and engine object, then registers this object in the
 * engine's listener lists. setDataSource turns URIs into a media source, and prepareAsync later
 * attaches that source, so the two must run in that order. Engine callbacks are translated into
 * PlayerCore listener calls: state changes, errors, data transfers, cues, formats and moov
 * progress. Two pieces of state are shared across methods: seekState (seeking, first-frame sync
 * and error recovery) and bufferProgressHandler (moov-based progress).
 */
package app.media.exo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import e.l.a.c.Format;
import e.l.a.c.i1.TrackGroup;
import e.l.a.c.i1.TrackGroupArray;
import e.l.a.c.i1.k0.HlsMediaSource;
import e.l.a.c.k1.DefaultTrackSelector;

import app.media.kit.base.helper.file.FileUtils;
import app.common.media.AudioSegmentInfo;
import app.media.video.engine.core.PlaybackCallback;
import app.media.video.engine.core.PlaybackListener;
import app.media.kit.library.player.buffer.BufferedProgressHandler;
import e.a.a.b.c.player.NativePlayer;
import e.a.a.b.c.player.PlaybackTiming;
import app.media.kit.library.player.core.PlayerCore;
import e.a.a.b.c.player.PlayerRequest;
import app.media.exo.TrackSelectionHelper;
import app.media.kit.library.player.source.SegmentInfo;
import app.media.kit.library.player.source.bridge.PlayerBridge;
import app.media.kit.library.player.source.cache.IndexCache;
import app.media.kit.library.player.source.preload.PreloadCallback;
import app.media.kit.library.player.source.preload.PreloadConfig;
import app.media.kit.library.player.source.task.TaskExecutor;
import app.media.kit.library.player.subtitle.SubtitleCue;
import app.media.kit.library.player.track.TrackInfo;
import app.media.kit.play.core.track.SubtitleTrackList;
import app.media.kit.library.player.util.LogUtils;
import app.media.kit.library.player.util.SchemeUtils;
import app.media.kit.library.player.util.ThumbnailUtils;
import app.player.equalizer.EqualizerPresenter;
import app.volume.VolumeUtils;

import e.l.a.c.a0_2;
import e.l.a.c.b0_2;
import e.l.a.c.c0_2;
import e.l.a.c.e0;
import e.l.a.c.i1.z_2;
import e.l.a.c.j0;
import e.l.a.c.k0;
import e.l.a.c.m0;
import e.l.a.c.n0;
import e.l.a.c.p0;
import e.l.a.c.r0;
import e.l.a.c.s0;
import e.l.a.c.x_2;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One object serves as the PlayerCore, as the engine's event and transfer listener, as the log
 * bridge and as the preload callback. Every engine callback therefore arrives here and is
 * forwarded to whichever PlayerCore listener is set at that moment.
 */
public class ExoMediaPlayer implements PlayerCore, m0.a_2,
        e.l.a.c.n1.w_2, e.l.a.c.w0.c,
        e.l.a.c.x0.n, e.l.a.c.j1.j,
        e.l.a.c.d1.x.g, PlayerBridge,
        PreloadCallback {
    /**
     * Set only by the constructor. It supplies the context, the handler whose looper runs the
     * engine and receives posted callbacks, the URIs, the data-source info, the decoder flags, the
     * looping flag and the host listener.
     */
    public PlayerRequest.SourceRequest playerParams;
    /**
     * Null until setDataSource runs. prepareAsync attaches it and isSeekable reads it, and neither
     * reset nor release clears it.
     */
    public e.l.a.c.i1.w_2 mediaSource;
    /**
     * Created once in the constructor. All playback, seek, surface and audio calls below go
     * through it.
     */
    public s0 player;

    public PlayerCore.PreparedListener preparedListener;
    public PlayerCore.CompletionListener completionListener;
    public PlayerCore.BufferingListener bufferingListener;
    public PlayerCore.ErrorListener errorListener;
    public PlayerCore.InfoListener infoListener;
    public PlayerCore.SurfaceListener surfaceListener;
    public PlayerCore.VideoSizeListener videoSizeListener;
    /**
     * Always created in the constructor. It counts transferred network bytes and is started by the
     * first network transfer; release stops it.
     */
    public ProgressHandler progressHandler;
    /**
     * Holds the volume from before the last setMute(true). A stored 0 makes unmuting fall back to
     * full volume 1.0.
     */
    public float savedVolume = 0f;
    /**
     * Exists only when the request asked for looping. Every use is null-checked, so buffered
     * progress stays 0 and buffering updates go straight to bufferingListener when it is absent.
     */
    public BufferedProgressHandler bufferProgressHandler;
    public TextureView textureView;
    /**
     * seekState.index is 0 when idle and 1 while a seek waits for its first rendered frame.
     * startTime is the position to fall back to, and it is -1 right after an error-driven
     * fallback.
     */
    public PlaybackTiming seekState;
    public PlayerCore.AudioSessionListener audioSessionListener;
    public PlayerCore.DataSourceListener dataSourceListener;
    public TrackSelectionHelper playerHelper;
    /**
     * The source most recently built by buildMediaSource. After a merged build it is the source
     * for the last URI.
     */
    public ExoMediaSource currentSource;
    /**
     * Created lazily by setDataSource and only ever appended to. releaseSources walks it to reach
     * each source's extractors.
     */
    public List<ExoMediaSource> sources;
    public boolean firstVideoFrameShown = false;
    /**
     * Makes onTracksChanged issue its initial selectTrack("00") only once per player.
     */
    public boolean trackSelectionReported = false;
    public SourceHelper sourceHelper;

    /**
     * Only a SourceRequest is accepted; any other request type throws IllegalArgumentException
     * before anything is built. The request must carry at least one URI, because uris[0] is read
     * unconditionally.
     */
    public ExoMediaPlayer(PlayerRequest request) {
        if (request instanceof PlayerRequest.SourceRequest) {
            this.playerParams = (PlayerRequest.SourceRequest) request;
            boolean bRet = false;
            SourceHelper helper = new SourceHelper(this);
            sourceHelper = helper;
            Uri[] uris = playerParams.uris;
            AudioSegmentInfo sourceInfo = playerParams.dataSource;
            helper.uris = uris;
            if (!TextUtils.isEmpty(uris[0].toString())) {
                String key = uris[0].toString();
                // A non-null referent in the weak cache counts as a hit. On a hit the object is
                // copied into the strong cache so it stays reachable while this player uses it,
                // and bRet records the hit so preloading is skipped.
                Reference<Object> reference = IndexCache.weakCache.get(key);
                if ((reference != null ? reference.get() : null) != null) {
                    LogUtils.info("QT_DeMuxer", "searchCache hit cache");
                    // The weak entry is read a second time because its referent may have been
                    // cleared since the first read. Only a referent that is still non-null gets
                    // promoted.
                    Reference<Object> cachedReference = IndexCache.weakCache.get(key);
                    Object cached = cachedReference != null ? cachedReference.get() : null;
                    if (cached != null) {
                        // move the cached index from the weak map into the strong map
                        IndexCache.strongCache.put(key, cached);
                        IndexCache.weakCache.remove(key);
                        bRet = true;
                    }
                }
            }
            // Preloading applies only when all of these hold: no cache hit, no encryption (no
            // data-source info or encryptType <= 0), a single URI, and a local file.
            if (!bRet && (sourceInfo == null || sourceInfo.encryptType <= 0) && uris.length <= 1
                    && FileUtils.isLocalFile(uris[0])) {
                String path = uris[0].toString();
                // The extension is simply the last three characters. For example
                // "/sdcard/clip.MOV" gives "MOV", which matches ignoring case. A path shorter than
                // three characters would make substring throw.
                String extension = path.substring(path.length() - 3);
                if ("mp4".equalsIgnoreCase(extension) || "3gp".equalsIgnoreCase(extension)
                        || "mov".equalsIgnoreCase(extension)) {
                    PreloadCallback callback = helper.preloadCallback;
                    if (callback != null && callback.isPreloadEnabled() && PreloadConfig.isEnabled()) {
                        // The state is set before the task is queued, so getPreloadState reports
                        // it from the moment the background task exists.
                        helper.setState(1);
                        TaskExecutor.execute(new PreloadTask(helper, sourceInfo, uris));
                    }
                }
            }
            // register this player as the library's log bridge
            WeakReference<PlayerBridge> bridge = e.l.a.c.m1.o.b;
            // Any reference left by an earlier player is cleared before the new one is stored.
            // Only the most recently constructed player sits behind this static reference, and
            // release() clears it again.
            if (bridge != null) {
                bridge.clear();
                e.l.a.c.m1.o.b = null;
            }
            e.l.a.c.m1.o.b = new WeakReference<>(this);
            e.l.a.c.m1.o.a = false;

            // Only looping requests get moov-based buffered progress; see the progress arithmetic
            // in b(float) and in the bytes-transferred callback.
            if (playerParams.looping) {
                bufferProgressHandler = new BufferedProgressHandler(this, playerParams.handler);
            }

            progressHandler = new ProgressHandler(playerParams.handler);

            e.l.a.c.k1.a_2.d trackFactory = new e.l.a.c.k1.a_2.d();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackFactory);
            trackSelector.a(new DefaultTrackSelector.d().a());

            // Decoder flag 1004 becomes play type 1 for the renderers factory; every other flag
            // value becomes 2.
            int videoPlayType = playerParams.flags == 1004 ? 1 : 2;

            e.l.a.c.w_2 renderersFactory = new e.l.a.c.w_2(playerParams.context);
            renderersFactory.b = videoPlayType;
            renderersFactory.e_4 = null;

            PlayerLoadControl loadControl = new PlayerLoadControl();
            e.l.a.c.l1.t_2 bandwidthMeter = e.l.a.c.l1.t_2.a(playerParams.context);
            Looper looper = playerParams.handler.getLooper();
            e.l.a.c.w0.a_2 analyticsCollector = new e.l.a.c.w0.a_2(e.l.a.c.m1.f.a);
            r.a.a.a.a_2.b(true);

            // The engine gets the looper of the request's handler. That same handler posts this
            // class's moov, sniffer and segment callbacks and drives the progress tickers.
            player = new s0(playerParams.context,
                    renderersFactory,
                    trackSelector,
                    loadControl,
                    bandwidthMeter,
                    analyticsCollector,
                    e.l.a.c.m1.f.a,
                    looper);
            player.h();
            // From here this object is added to the engine's listener lists, along with an event
            // logger built from the track selector and this bridge. The callbacks further down
            // only fire because of this registration.
            player.c.h.addIfAbsent(new e.l.a.c.r_2.a_2(this));
            player.f.add(this);
            e.l.a.c.m1.l eventLogger = new e.l.a.c.m1.l(trackSelector, this);
            player.h();
            player.m.a.add(eventLogger);
            player.g.add(this);
            // Cues the engine already holds are pushed through onCues right away rather than
            // waiting for the next cue change.
            if (!player.E.isEmpty()) {
                onCues(player.E);
            }
            player.h.add(this);
            // Track listing and selection are delegated to this helper. onTracksChanged first
            // checks that the helper is ready.
            playerHelper = new TrackSelectionHelper(player, trackSelector);
            seekState = new PlaybackTiming();
        } else {
            throw new IllegalArgumentException("This params must instanceof PlayerCoreParamsImpl!");
        }
    }

    @Override
    public void reset() {
        // Stops playback, releases the engine's attached source and empties the cue list. This
        // class's mediaSource field is kept, so a later prepareAsync can attach the same source
        // again.
        s0 playerImpl = player;
        playerImpl.h();
        a0_2 exoPlayer = playerImpl.c;
        j0 playbackInfo = exoPlayer.a(true, true, true, 1);
        exoPlayer.o_2++;
        b0_2 internalPlayer = exoPlayer.f;
        e.l.a.c.m1.o.c("ExoPlayerImplInternal", "stop");
        // The stop request goes to the internal player as a message. Only then is the new playback
        // info applied and the old source detached.
        internalPlayer.g.a(6, 1, 0).sendToTarget();
        exoPlayer.a(playbackInfo, false, 4, 1, false);
        e.l.a.c.i1.w_2 w_2 = playerImpl.D;
        if (w_2 != null) {
            w_2.a(playerImpl.m);
            playerImpl.m.l();
            playerImpl.D = null;
        }
        playerImpl.o_2.a(true);
        playerImpl.E = Collections.emptyList();
    }

    @Override
    public void prepareAsync(boolean autoPlay) {
        LogUtils.debug("QT_ExoMediaPlayer", "prepareAsync");
        // Requires a prior setDataSource, since the source is attached without a null check.
        // autoPlay only decides the position reset (false means reset). Whether playback starts
        // comes from the engine's current playWhenReady, combined with an audio-focus command.
        s0 playerImpl = player;
        e.l.a.c.i1.w_2 source = mediaSource;
        boolean resetPosition = !autoPlay;
        playerImpl.h();
        e.l.a.c.i1.w_2 w_2 = playerImpl.D;
        // A previously attached source is detached first, so re-preparing after reset or with a
        // new source never leaves two sources attached.
        if (w_2 != null) {
            w_2.a(playerImpl.m);
            playerImpl.m.l();
        }
        playerImpl.D = source;
        source.a(playerImpl.d, playerImpl.m);
        e.l.a.c.q_2 audioFocusManager = playerImpl.o_2;
        boolean playWhenReady = playerImpl.getPlayWhenReady();
        // The focus manager is consulted only when playback is wanted; otherwise the command is
        // -1.
        int playerCommand = playWhenReady ? audioFocusManager.a() : -1;
        playerImpl.a(playerImpl.getPlayWhenReady(), playerCommand);
        a0_2 exoPlayer = playerImpl.c;
        j0 playbackInfo = exoPlayer.a(resetPosition, true, true, 2);
        exoPlayer.p = true;
        exoPlayer.o_2++;
        // The prepare message carries the reset flag and the new source. The state update sent
        // right after marks the operation as pending, through the counter incremented above.
        exoPlayer.f.g.a.obtainMessage(0, resetPosition ? 1 : 0, 1, source).sendToTarget();
        exoPlayer.a(playbackInfo, false, 4, 1, false);
    }

    @Override
    public Object getExtra() throws e.l.a.c.d1.t.a_2.a_3, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        return sourceHelper != null ? sourceHelper.getExtra() : null;
    }

    @Override
    public int getCurrentPosition() {
        // Negative positions are reported as 0. The cast to int wraps for positions beyond
        // Integer.MAX_VALUE milliseconds.
        long position = player.getCurrentPosition();
        if (position < 0) {
            position = 0;
        }

        return (int) position;
    }

    @Override
    public void fastSeekTo(int msec) {
        LogUtils.debug("QT_ExoMediaPlayer", "fastSeekTo msec=" + msec + "--CurrentPosition=" + getCurrentPosition());
        // fastSeekTo and seekTo differ only in the seek-parameters object applied before the
        // shared seekInternal.
        player.a(r0.d);
        seekInternal(msec);
    }

    @Override
    public void seekTo(int msec) {
        LogUtils.debug("QT_ExoMediaPlayer", "seekTo mSeekHandler msec=" + msec + "--CurrentPosition=" + getCurrentPosition());
        player.a(r0.c);
        seekInternal(msec);
    }

    public final void seekInternal(int msec) {
        // Negative targets are clamped to 0. For example, seekTo(-5) while at 30000 ms seeks to 0,
        // and onSeekComplete receives (0, 30000).
        if (msec < 0) {
            msec = 0;
        }

        if (bufferProgressHandler != null) {
            bufferProgressHandler.onSeek();
        }

        // The fallback position is captured only when no seek is pending and no error fallback has
        // just happened (startTime >= 0). Back-to-back seeks therefore keep the position from
        // before the first seek.
        if (seekState.startTime >= 0 && seekState.index == 0) {
            seekState.startTime = getCurrentPosition();
        }

        int srcPos = getCurrentPosition();
        m0 exoPlayer = player;
        long targetPos = msec;
        // The seek stays in the current window. The host callback hears of completion right after
        // the request is issued, with both the target and the position before the seek.
        exoPlayer.seekTo(exoPlayer.getCurrentWindowIndex(), targetPos);
        PlaybackListener host = playerParams.listener;
        if (host != null) {
            PlaybackCallback callback = ((NativePlayer) host).callback;
            if (null != callback) {
                callback.onSeekComplete(msec, srcPos);
            }
        }

        a0_2 playerImpl = player.c;
        if (playerImpl != null) {
            b0_2 internalPlayer = playerImpl.f;
            if (internalPlayer != null) {
                // The internal player's flag L is cleared here while a seek is pending;
                // syncSeekPosition sets it again once a frame is rendered.
                internalPlayer.L = false;
            }
        }
        // Recording the target and setting index 1 lets syncSeekPosition adopt the target as the
        // new fallback, and lets the error handler return to startTime if the seek fails.
        seekState.targetPosition = targetPos;
        seekState.index = 1;

        if (currentSource != null) {
            currentSource.trackIndex = msec;
        }
    }

    @Override
    public void pause() {
        LogUtils.debug("QT_ExoMediaPlayer", "pause");
        player.b(false);
    }

    @Override
    public boolean isPlaying() {
        int state = player.getPlaybackState();
        // Only playback states 2 and 3 count, the states onPlayerStateChanged reports as buffering
        // start and end. Even then, playing also needs playWhenReady to be true.
        if (state > 1 && state < 4) {
            return player.getPlayWhenReady();
        } else {
            return false;
        }
    }

    @Override
    public void start() {
        LogUtils.debug("QT_ExoMediaPlayer", "start");
        player.b(true);
    }

    @Override
    public void release() {
        LogUtils.info("QT_ExoMediaPlayer", "release");
        // Helpers go first, then the speed ticker: clearing running and removing its task stops
        // further ticks.
        if (sourceHelper != null) {
            sourceHelper.release();
        }

        if (bufferProgressHandler != null) {
            bufferProgressHandler.release();
        }
        if (progressHandler != null) {
            progressHandler.running = false;
            progressHandler.handler.removeCallbacks(progressHandler.task);
        }
        s0 playerImpl = player;
        playerImpl.h();
        e.l.a.c.p_2 noisyReceiver = playerImpl.n_2;
        // The receiver is unregistered only if it was registered, and the flag is cleared so a
        // second release does not unregister it twice.
        if (noisyReceiver.c) {
            noisyReceiver.a.unregisterReceiver(noisyReceiver.b);
            noisyReceiver.c = false;
        }
        playerImpl.o_2.a(true);
        playerImpl.p.a = false;
        a0_2 exoPlayer = playerImpl.c;
        e.l.a.c.m1.o.c("ExoPlayerImpl", "Release " + Integer.toHexString(System.identityHashCode(exoPlayer))
                + " [" + "ExoPlayerLib/2.11.1" + "] [" + e0.e_4 + "] [" + c0_2.a() + "]");
        // The internal player is released and every pending message on the engine's handler is
        // dropped before the playback info is reset.
        exoPlayer.f.i();
        exoPlayer.e_4.removeCallbacksAndMessages(null);
        exoPlayer.u = exoPlayer.a(false, false, false, 1);
        playerImpl.f();
        Surface surface = playerImpl.s;
        if (surface != null) {
            // The surface is released only when the engine owns it. setVideoTextureView creates
            // its Surface with that flag set; setDisplay passes a holder's surface without it.
            if (playerImpl.t) {
                surface.release();
            }
            playerImpl.s = null;
        }
        e.l.a.c.i1.w_2 source = playerImpl.D;
        if (source != null) {
            source.a(playerImpl.m);
            playerImpl.D = null;
        }
        if (playerImpl.H) {
            throw null;
        }
        playerImpl.l_2.a(playerImpl.m);
        playerImpl.E = Collections.emptyList();
        // Once this flag is set, setAudioStreamType skips all of its work on this player.
        playerImpl.I = true;
        // This clears whatever bridge reference is stored, even one registered by a player
        // constructed later.
        WeakReference<PlayerBridge> bridge = e.l.a.c.m1.o.b;
        if (bridge != null) {
            bridge.clear();
            e.l.a.c.m1.o.b = null;
        }
    }

    @Override
    public int getDecoderType() {
        // The answer comes from the object player.e() returns. With none yet it falls back to the
        // requested flags; field c equal to 17 gives 1004, and anything else gives 1008.
        // onTracksChanged compares this value with flags to detect a decoder change.
        e.l.a.c.u_2 format = player.e();
        if (format == null) {
            return playerParams.flags;
        } else if (17 == format.c) {
            return 1004;
        } else {
            return 1008;
        }
    }

    @Override
    public int getDuration() {
        s0 playerImpl = player;
        playerImpl.h();
        // The engine's duration is cast to int, so any value outside the int range wraps.
        return (int) playerImpl.c.getDuration();
    }

    /**
     * Runs after a rendered frame, from onRenderedFirstFrame and, when firstVideoFrameShown is
     * set, from x(). It ends a pending seek by taking the target as the new fallback. For example:
     * seek from 30000 to 60000; the first frame arrives at 60040; startTime becomes 60000 and
     * index returns to 0.
     */
    public final void syncSeekPosition() {
        a0_2 playerImpl = player.c;
        if (playerImpl != null) {
            b0_2 internalPlayer = playerImpl.f;
            if (internalPlayer != null) {
                internalPlayer.L = true;
            }
        }
        // Without a pending seek, the fallback simply follows the current position. This also
        // re-arms capture after an error fallback left startTime at -1.
        seekState.startTime = getCurrentPosition();
        if (seekState.index == 1) {
            seekState.index = 2;
            seekState.startTime = seekState.targetPosition;
            seekState.index = 0;
        }
    }

    public void releaseSources() {
        // currentSource is set only by buildMediaSource, which setDataSource reaches after
        // creating the list. A non-null currentSource therefore means sources exists.
        if (currentSource == null) {
            return;
        }
        for (int i = 0; i < sources.size(); i++) {
            if (sources.get(i) != null) {
                CallbackHolder callbackHolder = sources.get(i).callbackHolder;
                e.l.a.c.d1.g[] extractors = null;
                if (callbackHolder != null) {
                    extractors = callbackHolder.extractors;
                }
                // Calls a() on every extractor held by every recorded source, skipping null
                // sources, holders and extractors. The callers invoke this only when the info
                // listener declines the first-frame events.
                if (extractors != null && extractors.length > 0) {
                    for (e.l.a.c.d1.g extractor : extractors) {
                        if (extractor != null) {
                            extractor.a();
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断媒体文件是否支持seek
     */
    @Override
    public int isSeekable() {
        // Returns 0 before setDataSource; afterwards the built source answers.
        if (this.mediaSource != null) {
            return mediaSource.isSeekable();
        } else {
            return 0;
        }
    }

    @Override
    public void setPreparedListener(PlayerCore.PreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setCompletionListener(PlayerCore.CompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setBufferingListener(PlayerCore.BufferingListener listener) {
        bufferingListener = listener;
        // The listener also goes to the buffered-progress handler when one exists, because
        // b(float) then routes updates through that handler instead of calling the listener
        // directly.
        if (bufferProgressHandler != null) {
            bufferProgressHandler.setBufferingListener(listener);
        }
    }

    @Override
    public void setErrorListener(PlayerCore.ErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setInfoListener(PlayerCore.InfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setVideoSizeListener(PlayerCore.VideoSizeListener listener) {
        videoSizeListener = listener;
    }

    @Override
    public void setSurfaceListener(PlayerCore.SurfaceListener listener) {
        surfaceListener = listener;
    }

    @Override
    public void setAudioSessionListener(PlayerCore.AudioSessionListener listener) {
        audioSessionListener = listener;
    }

    @Override
    public void setDataSourceListener(PlayerCore.DataSourceListener listener) {
        dataSourceListener = listener;
    }

    @Override
    public void setNetworkSpeedListener(PlayerCore.NetworkSpeedListener listener) {
        // progressHandler always exists after construction, so the speed listener is always
        // stored.
        if (progressHandler != null) {
            progressHandler.listener = listener;
        }
    }

    @Override
    public void setAuxListener(PlayerCore.AuxListener listener) {
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        LogUtils.debug("QT_ExoMediaPlayer", "setVideoTextureView textureView=" + textureView);
        // The view is kept so getCurrentFrame can read a bitmap from it; setDisplay does not set
        // it.
        this.textureView = textureView;
        s0 playerImpl = player;
        playerImpl.h();
        // Earlier outputs are removed before the new one is installed, so a holder and a texture
        // view are never attached together.
        playerImpl.f();
        if (textureView != null) {
            playerImpl.d();
        }
        playerImpl.v = textureView;
        if (textureView == null) {
            playerImpl.a(null, true, null, null);
            playerImpl.a(0, 0);
        } else {
            // An existing SurfaceTextureListener on the view is replaced, with only a warning
            // logged.
            if (textureView.getSurfaceTextureListener() != null) {
                e.l.a.c.m1.o.d("SimpleExoPlayer", "Replacing existing SurfaceTextureListener.");
            }
            textureView.setSurfaceTextureListener(playerImpl.e_4);
            SurfaceTexture surfaceTexture;
            if (textureView.isAvailable()) {
                surfaceTexture = textureView.getSurfaceTexture();
            } else {
                surfaceTexture = null;
            }
            playerImpl.J = surfaceTexture;
            // An unavailable texture leaves the engine with no surface and a size of 0×0 for now.
            // An available one is wrapped in a new Surface, which the engine owns and frees in
            // release, and the view's size is reported.
            if (surfaceTexture == null) {
                playerImpl.a(null, true, null, null);
                playerImpl.a(0, 0);
            } else {
                playerImpl.a(new Surface(playerImpl.J), true, null, playerImpl.J);
                playerImpl.a(textureView.getWidth(), textureView.getHeight());
                playerImpl.b(textureView.getWidth(), textureView.getHeight());
            }
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        LogUtils.debug("QT_ExoMediaPlayer", "setDisplay");
        s0 playerImpl = player;
        playerImpl.h();
        playerImpl.f();
        if (surfaceHolder != null) {
            playerImpl.d();
        }
        // The holder's own surface is used without engine ownership, so release never frees it. A
        // missing or invalid surface is treated like no display, with a size of 0×0.
        playerImpl.u = surfaceHolder;
        if (surfaceHolder == null) {
            playerImpl.a(null, false, null, null);
            playerImpl.a(0, 0);
        } else {
            surfaceHolder.addCallback(playerImpl.e_4);
            Surface surface = surfaceHolder.getSurface();
            if (surface != null && surface.isValid()) {
                playerImpl.a(surface, false, surfaceHolder, null);
                Rect surfaceFrame = surfaceHolder.getSurfaceFrame();
                playerImpl.a(surfaceFrame.width(), surfaceFrame.height());
                playerImpl.b(surfaceFrame.width(), surfaceFrame.height());
            } else {
                playerImpl.a(null, false, null, null);
                playerImpl.a(0, 0);
            }
        }
    }

    @Override
    public void releaseDisplay() {
        LogUtils.debug("QT_ExoMediaPlayer", "releaseDisplay");
        s0 playerImpl = player;
        playerImpl.h();
        // Detaches the surface and zeroes the size but keeps the stored holder or view, so a later
        // setDisplay or setVideoTextureView is needed to show video again.
        playerImpl.f();
        playerImpl.a(null, false, null, null);
        playerImpl.a(0, 0);
    }

    @Override
    public void releaseTexture() {
        LogUtils.info("QT_ExoMediaPlayer", "releaseTexture");
        s0 playerImpl = player;
        if (playerImpl != null) {
            e.l.a.c.m1.o.c("SimpleExoPlayer", "releaseTexture");
            // Frees only the SurfaceTexture captured by setVideoTextureView. The field is nulled,
            // so a second call does nothing.
            SurfaceTexture texture = playerImpl.J;
            if (texture != null) {
                texture.release();
                playerImpl.J = null;
            }
        }
    }

    @Override
    public void setDataSource(Uri[] uris, Map<String, String> headers) {
        // The list is never cleared, so sources built by repeated setDataSource calls all stay in
        // it for releaseSources.
        if (sources == null) {
            sources = new ArrayList<>();
        }
        if (uris.length == 1) {
            if (e0.b(uris[0])) {
                AudioSegmentInfo sourceInfo = playerParams.dataSource;
                if (sourceInfo != null && sourceInfo.encryptType > 0) {
                    Uri[] itemUris = new Uri[2];
                    itemUris[0] = Uri.parse(uris[0].toString() + ".ENCRYPT_VIDEO_SUFFIX");
                    itemUris[1] = Uri.parse(uris[0].toString() + ".ENCRYPT_AUDIO_SUFFIX");
                    mediaSource = buildMergedSource(itemUris, headers);
                    return;
                }
            }
            mediaSource = buildMediaSource(uris[0], headers);
        } else {
            // Several URIs are always merged, even when the data-source info is encrypted.
            mediaSource = buildMergedSource(uris, headers);
        }
    }


    public final e.l.a.c.i1.w_2 buildMergedSource(Uri[] uris, Map<String, String> headers) {
        // One source is built per URI, in URI order, and combined into a single merged source.
        // Each build appends to sources and moves currentSource, so the last URI's source ends up
        // current.
        e.l.a.c.i1.w_2[] sourcesArr = new e.l.a.c.i1.w_2[uris.length];
        for (int i = 0; i < uris.length; i++) {
            sourcesArr[i] = buildMediaSource(uris[i], headers);
        }
        return new z_2(sourcesArr);
    }

    public final e.l.a.c.i1.w_2 buildMediaSource(Uri uri, Map<String, String> headers) {
        ExoMediaSource source = new ExoMediaSource();
        currentSource = source;
        // The listeners are copied when the source is built. Setting dataSourceListener or
        // infoListener after setDataSource does not reach sources built earlier.
        source.encryptListener = dataSourceListener;
        source.parseListener = infoListener;
        source.delegate = this;
        source.mediaInfo = playerParams.dataSource;
        if (sources != null) {
            sources.add(source);
        }
        ExoMediaSource item = currentSource;
        Context context = playerParams.context;
        boolean cacheEnable = false;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null && !uri.toString().startsWith("http://127.0.0.1")) {
                cacheEnable = SchemeUtils.isCacheable(scheme);
            }
        }
        e.l.a.c.m1.o.a("ExoMediaSource", "cacheEnable=" + cacheEnable);
        // The null check comes after the source has already been recorded in sources and
        // currentSource.
        if (context == null || uri == null) {
            throw new NullPointerException("Context or Uri is null...");
        }
        item.uri = uri;
        e.l.a.c.i1.l result;
        // Only a type of 2 from e0.a(uri) takes the HlsMediaSource branch. Every other URI gets a
        // progressive source with its own CallbackHolder, which is the holder releaseSources later
        // reads extractors from.
        if (e0.a(uri) != 2) {
            item.callbackHolder = new CallbackHolder();
            e.l.a.c.l1.o.a_2 dataSourceFactory = item.createSourceWithCache(context.getApplicationContext(), cacheEnable, headers);
            LoadErrorPolicy loadErrorPolicy = new LoadErrorPolicy();
            CallbackHolder holder = item.callbackHolder;
            holder.setListener(item);
            r.a.a.a.a_2.b(true);
            ProgressiveSource progressiveSource = new ProgressiveSource(uri, dataSourceFactory, holder, loadErrorPolicy, null, 1048576, null);
            result = progressiveSource;
            // The progressive source is linked back to its owner source.
            progressiveSource.config.owner = item;
        } else {
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(
                    item.createSourceWithCache(context.getApplicationContext(), cacheEnable, headers));
            e.l.a.c.i1.k0.i extractorFactory;
            e.l.a.c.l1.x_2 loadErrorHandlingPolicy;
            result = new HlsMediaSource(uri, extractorFactory = factory.a, factory.b, factory.e_4, factory.f,
                    loadErrorHandlingPolicy = factory.g, factory.d.a(extractorFactory, loadErrorHandlingPolicy, factory.c_3),
                    false, factory.h, false, null, null);
        }
        return result;
    }

    @Override
    public void setPlaySpeed(float speed) {
        LogUtils.debug("QT_ExoMediaPlayer", "setPlaySpeed=" + speed);
        s0 playerImpl = player;
        // Speeds outside (0, 4] are ignored without error. For example, 1.5 is applied with pitch
        // 1.0, while 0 or 5 change nothing.
        if (playerImpl != null && speed > 0 && speed <= 4) {
            k0 parameters = new k0(speed, 1.0f, false);
            playerImpl.h();
            a0_2 exoPlayer = playerImpl.c;
            // Nothing is sent when the parameters equal the current ones, so repeating a speed
            // does not queue another internal message.
            if (!exoPlayer.s.equals(parameters)) {
                exoPlayer.r_3++;
                exoPlayer.s = parameters;
                exoPlayer.f.g.a(4, parameters).sendToTarget();
                exoPlayer.a(new e.l.a.c.k(parameters));
            }
        }
    }

    @Override
    public void setAudioStreamType(int streamType) {
        s0 playerImpl = player;
        int usage = e0.a(streamType);
        int playerCommand = 1;
        // Content type follows the stream type: 0 gives 1; 1, 2, 4, 5 and 8 give 4; anything else
        // gives 2. For example, stream type 3 gives 2 and 5 gives 4.
        int contentType = streamType != 0
                ? streamType != 1 && streamType != 2 && streamType != 4 && streamType != 5 && streamType != 8 ? 2 : 4
                : 1;
        e.l.a.c.x0.k audioAttributes = new e.l.a.c.x0.k(contentType, 0, usage, 1, null);
        playerImpl.h();
        // After release() this whole update is skipped.
        if (!playerImpl.I) {
            // Renderers of track type 1 and the registered audio listeners hear of the new
            // attributes only when these differ from the current ones.
            if (!e0.a(playerImpl.B, audioAttributes)) {
                playerImpl.B = audioAttributes;
                for (p0 renderer : playerImpl.b) {
                    if (renderer.getTrackType() == 1) {
                        n0 message = playerImpl.c.a(renderer);
                        message.a(3);
                        r.a.a.a.a_2.b(!message.j);
                        message.e = audioAttributes;
                        message.c();
                    }
                }
                for (e.l.a.c.x0.n listener : playerImpl.g) {
                    listener.a(audioAttributes);
                }
            }
            e.l.a.c.q_2 audioFocusManager = playerImpl.o_2;
            boolean playWhenReady = playerImpl.getPlayWhenReady();
            int playbackState = playerImpl.getPlaybackState();
            // The player command is recomputed after the attribute change. If the focus manager
            // still held attributes, they are cleared and a command is requested while playback is
            // wanted in state 2 or 3. Otherwise: state 1 keeps 1 when playback is wanted and uses
            // -1 when not; other states ask the focus manager when playback is wanted and use -1
            // otherwise.
            focus: {
                if (!e0.a(audioFocusManager.d, null)) {
                    audioFocusManager.d = null;
                    audioFocusManager.f = 0;
                    r.a.a.a.a_2.a(true,
                            (Object) "Automatic handling of audio focus is only available for USAGE_MEDIA and USAGE_GAME.");
                    if (playWhenReady && (playbackState == 2 || playbackState == 3)) {
                        playerCommand = audioFocusManager.a();
                        break focus;
                    }
                }
                if (playbackState == 1) {
                    if (!playWhenReady) {
                        playerCommand = -1;
                    }
                } else if (playWhenReady) {
                    playerCommand = audioFocusManager.a();
                } else {
                    playerCommand = -1;
                }
            }
            playerImpl.a(playerImpl.getPlayWhenReady(), playerCommand);
        }
    }

    @Override
    public void setAuxEffectInfo(int effectId, float sendLevel) {
        s0 playerImpl = player;
        if (playerImpl != null) {
            e.l.a.c.x0.u_2 auxEffectInfo = new e.l.a.c.x0.u_2(effectId, sendLevel);
            playerImpl.h();
            // The aux effect goes only to renderers of track type 1, each through its own message;
            // a null player makes the call a no-op.
            for (p0 renderer : playerImpl.b) {
                if (renderer.getTrackType() == 1) {
                    n0 message = playerImpl.c.a(renderer);
                    message.a(5);
                    r.a.a.a.a_2.b(!message.j);
                    message.e = auxEffectInfo;
                    message.c();
                }
            }
        }
    }

    @Override
    public Bitmap getCurrentFrame(String path, long frameTime) {
        Bitmap bitmap = null;
        Format format = player != null ? player.q : null;
        // Without a video format the rotation is -1, so the view is skipped and the thumbnail
        // utility decodes the frame from path and frameTime.
        int rotation = format != null ? format.x : -1;
        if (rotation == 90 || rotation == 270 || rotation == 0 || rotation == 180) {
            if (textureView != null) {
                try {
                    bitmap = textureView.getBitmap();
                } catch (OutOfMemoryError e) {
                    LogUtils.error("QT_ExoMediaPlayer", "textureView.getBitmap error=" + e.toString());
                }
            }
        }
        return bitmap == null ? ThumbnailUtils.getFrameAtTime(path, frameTime, playerParams.context) : bitmap;
    }

    @Override
    public boolean hasVideoTrack() {
        // player.q is the same Format that getVideoWidth and getVideoHeight read.
        return player != null && player.q != null;
    }

    @Override
    public void setMute(boolean asset) {
        if (player != null) {
            if (asset) {
                // Muting twice stores 0 as the saved volume. In that case unmuting restores 1.0,
                // not the volume from before the first mute.
                savedVolume = player.C;
                player.a(0.0f);
            } else {
                player.a(savedVolume > 0.0f ? savedVolume : 1.0f);
            }
        }
    }

    @Override
    public int getVideoHeight() {
        Format format = player.q;
        if (format != null) {
            // For 90 or 270 degree rotation, width and height swap. For example, a stored
            // 1920×1080 format rotated 90 reports height 1920; with no format the height is 0.
            if (format.x != 90 && format.x != 270) {
                LogUtils.debug("QT_ExoMediaPlayer", "getVideoHeight height=" + format.v);
                return format.v;
            }
            return format.u;
        }
        return 0;
    }

    @Override
    public int getPreloadState() {
        return sourceHelper != null ? sourceHelper.getState() : 0;
    }

    @Override
    public int getVideoWidth() {
        Format format = player.q;
        if (format != null) {
            // Same rotation swap as getVideoHeight: 1920×1080 rotated 270 reports width 1080.
            if (format.x != 90 && format.x != 270) {
                LogUtils.debug("QT_ExoMediaPlayer", "getVideoWidth width=" + format.u);
                return format.u;
            }
            return format.v;
        }
        return 0;
    }

    @Override
    public int getBufferedProgress() {
        // The handler's progress is truncated to int. Non-looping players, which have no handler,
        // always report 0.
        return bufferProgressHandler != null ? (int) bufferProgressHandler.lastProgress : 0;
    }

    @Override
    public int getBufferPercentage() {
        return player.b();
    }

    @Override
    public void o() {
        LogUtils.debug("QT_ExoMediaPlayer", "onAudioOutputFormatChanged");
        PlayerCore.InfoListener listener = infoListener;
        if (listener != null) {
            listener.onAudioOutputFormatChanged();
        }
    }

    @Override
    public void k() {
        LogUtils.debug("QT_ExoMediaPlayer", "onVideoOutputFormatChanged");
        PlayerCore.InfoListener listener = infoListener;
        if (listener != null) {
            listener.onVideoOutputFormatChanged();
        }
    }

    @Override
    public void onAudioSessionId(int audioSext) {
        // The volume boost above 100% works on this session.
        VolumeUtils.INSTANCE.setAudioSessionId(audioSext);
        // So do the equalizer's effects, made again on the new session.
        EqualizerPresenter equalizer = EqualizerPresenter.getInstance();
        // setSessionId runs before refresh(true), so the refresh already uses the new session.
        equalizer.setSessionId(audioSext);
        equalizer.refresh(true);
        PlayerCore.AudioSessionListener listener = audioSessionListener;
        if (listener != null) {
            listener.onSessionId(audioSext);
        }
    }

    @Override
    public void onCues(List<e.l.a.c.j1.a_2> list) {
        // A null or empty list is not forwarded, so the info listener never receives an empty cue
        // list.
        if (list != null && !list.isEmpty()) {
            ArrayList<SubtitleCue> cues = new ArrayList<>();
            for (e.l.a.c.j1.a_2 cue : list) {
                cues.add(new SubtitleCue(cue.a, cue.b, cue.c, cue.d, cue.e_4, cue.f, cue.g, cue.h, cue.p, cue.q,
                        cue.i, cue.j, cue.k, cue.o));
            }
            infoListener.onSubtitleCues(cues);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        LogUtils.debug("QT_ExoMediaPlayer", "isLooping=" + looping);
        s0 playerImpl = player;
        if (playerImpl != null) {
            playerImpl.h();
            a0_2 exoPlayer = playerImpl.c;
            // The repeat mode is 1 or 0 and is sent only when it changes. This does not create
            // bufferProgressHandler, which depends on the request's looping flag alone.
            if (exoPlayer.m != (looping ? 1 : 0)) {
                exoPlayer.m = looping ? 1 : 0;
                exoPlayer.f.g.a(12, looping ? 1 : 0, 0).sendToTarget();
                exoPlayer.a(new e.l.a.c.n(looping ? 1 : 0));
            }
        }
    }

    @Override
    public boolean p() {
        return true;
    }

    @Override
    public boolean f() {
        return true;
    }

    @Override
    public void logInfo(String tag, String message) {
        LogUtils.info(tag, message);
    }

    @Override
    public void logError(String tag, String message) {
        LogUtils.error(tag, message);
    }

    @Override
    public void logDebug(String tag, String message) {
        LogUtils.debug(tag, message);
    }

    @Override
    public void logThrowable(String tag, Throwable t) {
        LogUtils.printThrowable(tag, t);
    }

    @Override
    public void logWarn(String tag, String msg) {
        // Warnings go straight to Log.w instead of through LogUtils like the other levels.
        Log.w(tag, msg);
    }

    @Override
    public boolean selectTrack(String track) {
        // Track names are interpreted by TrackSelectionHelper; onTracksChanged uses "00" for its
        // initial selection.
        return playerHelper.selectTrack(track);
    }

    @Override
    public boolean deselectTrack(String track) {
        return playerHelper.deselectTrack(track);
    }

    @Override
    public SubtitleTrackList getTrackList() {
        return playerHelper.getTrackList();
    }

    @Override
    public boolean isPreloadEnabled() {
        // Preloading counts as enabled only when the host listener is present and its callback
        // says so. The host listener is assumed to be a NativePlayer.
        PlaybackListener host = playerParams.listener;
        if (host != null) {
            PlaybackCallback callback = ((NativePlayer) host).callback;
            if (callback != null && callback.isPreloadEnabled()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void a(long available, long moov) {
        LogUtils.info("QT_ExoMediaPlayer", "onMoovReaded moovSize=" + available + "--available=" + moov);
        // The work is posted to the request's handler, so the progress handler and info listener
        // are touched on that handler's thread.
        playerParams.handler.post(new Runnable() {
            @Override
            public void run() {
                BufferedProgressHandler handler = bufferProgressHandler;
                if (handler != null) {
                    long moovSize = available;
                    LogUtils.error("QT_KernelBufferedProgressHandler", "moovReaded moovSize=" + moovSize);
                    // Only the first positive size is kept, or the first one after the
                    // bytes-transferred callback has reset moovSize to 0. A positive size also
                    // marks the moov as read, which enables the 80-to-100 percent mapping in
                    // b(float).
                    if (handler.moovSize <= 0L) {
                        handler.moovSize = moovSize;
                        if (moovSize > 0L) {
                            handler.moovReaded = true;
                        }
                    }
                }
                PlayerCore.InfoListener listener = infoListener;
                if (listener != null) {
                    listener.onBufferUpdated(available, moov);
                }
            }
        });
    }

    @Override
    public boolean a(String brand, long available) {
        LogUtils.info("QT_ExoMediaPlayer", "onSniffer brand=" + brand + "--available=" + available);
        // The brand is delivered later on the handler's thread. The method itself always returns
        // false right away.
        playerParams.handler.post(new Runnable() {
            @Override
            public void run() {
                PlayerCore.InfoListener listener = infoListener;
                if (listener != null) {
                    listener.onBrand(brand, available);
                }
            }
        });
        return false;
    }

    @Override
    public Object getExtra(int errorType) throws e.l.a.c.d1.t.a_2.a_3, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return sourceHelper != null ? sourceHelper.getExtra(errorType) : null;
    }

    @Override
    public void x() {
        PlayerCore.InfoListener listener = this.infoListener;
        // Info code 4 goes to the listener first. Extractors are released only if the listener
        // does not consume it and the player has an audio format but no video format.
        if (listener != null && !listener.onInfo(this, 4, 0)) {
            if (player != null && player.r_3 != null && player.q == null) {
                releaseSources();
            }
        }

        // The seek sync here runs only when firstVideoFrameShown is true.
        if (firstVideoFrameShown) {
            LogUtils.info("QT_ExoMediaPlayer", "onAudioRenderFirstFrame...");
            syncSeekPosition();
        }
    }

    @Override
    public void y() {
        LogUtils.debug("QT_ExoMediaPlayer", "onSurfaceCreated");
        // surfaceListener is called without a null check, so it must be set before a surface is
        // created.
        surfaceListener.onSurfaceCreated();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        LogUtils.debug("QT_ExoMediaPlayer", "onVideoSizeChanged width=" + width + ", height=" + height
                + ", unAppliedRotationDegrees=" + unappliedRotationDegrees + ", pixelWidthHeightRatio=" + pixelWidthHeightRatio);
        // videoSizeListener must be set before any size change, as there is no null check.
        videoSizeListener.onVideoSizeChanged(this, width, height, unappliedRotationDegrees);
    }

    @Override
    public void onPlayerStateChanged(boolean available, int i) {
        LogUtils.debug("QT_ExoMediaPlayer", "onPlayerStateChanged playWhenReady=" + available + ", playbackState=" + i);
        switch (i) {
            case 2: {
                // The buffered percentage is read when the buffering state arrives and reported
                // with code 701.
                int bufferedProgress1 = player.b();
                if (bufferProgressHandler != null) {
                    bufferProgressHandler.onBufferingStart();
                }
                if (infoListener != null) {
                    // 701: buffering start
                    infoListener.onInfo(this, 701, bufferedProgress1);
                }
                LogUtils.debug("QT_ExoMediaPlayer", "onPlayerStateChanged BUFFERING_START bufferPercentage=" + bufferedProgress1);
            }
            break;
            case 3: {
                // State 3 is reported as buffering end even when no buffering start preceded it,
                // for example the first ready state after prepare.
                int bufferedProgress = player.b();
                if (bufferProgressHandler != null) {
                    bufferProgressHandler.onBufferingEnd();
                }
                if (infoListener != null) {
                    // 702: buffering end
                    infoListener.onInfo(this, 702, bufferedProgress);
                }
                LogUtils.debug("QT_ExoMediaPlayer", "onPlayerStateChanged BUFFERING_END bufferPercentage=" + bufferedProgress);
            }
            break;
            case 4: {
                // completionListener is called without a null check, so it must be set before
                // playback can end.
                completionListener.onCompletion(this);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onPrepared() {
        LogUtils.info("QT_ExoMediaPlayer", "onPrepared");
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        LogUtils.info("QT_ExoMediaPlayer", "onRenderedFirstFrame");
        PlayerCore.InfoListener listener = this.infoListener;
        // Info code 3 goes to the listener. If the listener does not consume it and a video format
        // is known, extractors are released. The seek sync below runs whatever the listener
        // answered.
        if (listener != null && !listener.onInfo(this, 3, 0)) {
            if (player != null && player.q != null) {
                releaseSources();
            }
        }

        syncSeekPosition();

        if (bufferProgressHandler != null) {
            LogUtils.debug("QT_KernelBufferedProgressHandler",
                    "renderedFirstFrame mLastProgress=" + bufferProgressHandler.lastProgress);
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        LogUtils.debug("QT_ExoMediaPlayer", "onSurfaceSizeChanged width=" + width + ", height=" + height);
        surfaceListener.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void b(float progress) {
        BufferedProgressHandler handler = bufferProgressHandler;
        if (handler != null) {
            // after the moov box is read, the remaining 20% of the progress follows the loader
            if (!handler.completed && handler.moovReaded && handler.lastProgress >= 80.0F && progress < 100.0F) {
                // For example, with lastProgress at 80 and a loader progress of 50: 50 ×
                // 0.19999999 + 80 ≈ 90. A progress of 100 skips the mapping and is set as is.
                progress = progress * 0.19999999F + 80.0F;
                LogUtils.error("QT_KernelBufferedProgressHandler", "bufferedProgress progress=" + progress);
            }
            handler.setProgress(progress);
        } else {
            // Without a buffered-progress handler, the raw value goes to the buffering listener
            // truncated to int, so 99.7 arrives as 99.
            PlayerCore.BufferingListener listener = bufferingListener;
            if (listener != null) {
                listener.onBufferingUpdate(this, (int) progress);
            }
        }
    }

    @Override
    public void b() {
        LogUtils.debug("QT_ExoMediaPlayer", "hardwareEable");
        PlayerCore.InfoListener listener = infoListener;
        if (listener != null) {
            listener.onHardwareEnable();
        }
    }

    @Override
    public void c(e.l.a.c.w0.c.a_2 eventTime, boolean isNetwork) {
        PlayerCore.InfoListener listener = infoListener;
        if (listener != null) {
            listener.onLoadEvent();
        }
    }

    @Override
    public void b(e.l.a.c.w0.c.a_2 eventTime, e.l.a.c.l1.o dataSpec, e.l.a.c.l1.r_2 dataSource, boolean isNetwork) {
        LogUtils.debug("QT_ExoMediaPlayer", "onTransferEnd isNetwork=" + isNetwork);
        PlayerCore.InfoListener listener = infoListener;
        if (listener != null) {
            listener.onTransferEnd(isNetwork);
        }
    }

    @Override
    public void a(x_2 reason) {
        PlaybackListener host = playerParams.listener;
        if (host != null) {
            PlaybackCallback callback = ((NativePlayer) host).callback;
            // Errors arriving while the host callback reports state 6 are dropped entirely, before
            // any progress handler or seek recovery sees them.
            if ((callback != null ? callback.getCurrState() : -1) == 6) {
                return;
            }
        }
        if (bufferProgressHandler != null) {
            bufferProgressHandler.onError();
        }
        LogUtils.error("QT_ExoMediaPlayer", "onPlayerError mSeekHandler SeekState=" + seekState.index
                + "--LastPosition=" + seekState.startTime);
        // an error right after a seek: go back to the last position instead of reporting it
        if (seekState.index == 1 && seekState.startTime >= 0) {
            // The fallback seek stays in the current window. Setting startTime to -1 keeps the
            // next seekInternal from capturing a fallback until syncSeekPosition re-arms it, so a
            // second error in a row is reported rather than retried.
            m0 exoPlayer = player;
            exoPlayer.seekTo(exoPlayer.getCurrentWindowIndex(), seekState.startTime);
            seekState.index = 0;
            seekState.startTime = -1;
            return;
        }
        // The error type picks which exception becomes the message text. Types without a case,
        // such as 3, leave the text empty and end with code 99999. extra starts as the renderer
        // index.
        int what = reason.a;
        int extra = reason.b;
        String msg;

        switch (what) {
            case 0:
                reason.b().printStackTrace();
                msg = LogUtils.getStackTraceString(reason.b());

                // For type 0, an exception of class w_2.d replaces extra with its field a.
                if (reason.b() instanceof e.l.a.c.l1.w_2.d) {
                    extra = ((e.l.a.c.l1.w_2.d) reason.b()).a;
                }
                break;

            case 1:
                // Type 1 reads the cause stored in field f, which is cast to Exception for both
                // the print and the message.
                r.a.a.a.a_2.b(what == 1);
                Throwable cause = reason.f;
                r.a.a.a.a_2.a(cause);
                ((Exception) cause).printStackTrace();
                r.a.a.a.a_2.b(reason.a == 1);
                Throwable cause2 = reason.f;
                r.a.a.a.a_2.a(cause2);
                msg = LogUtils.getStackTraceString((Exception) cause2);
                break;

            case 2:
                reason.c().printStackTrace();
                msg = LogUtils.getStackTraceString(reason.c());
                break;

            case 4:
                reason.a().printStackTrace();
                msg = LogUtils.getStackTraceString(reason.a());
                break;

            case 5:
                reason.d().printStackTrace();
                msg = LogUtils.getStackTraceString(reason.d());
                break;

            default:
                msg = "";
                break;
        }

        // map the exception text to an error code
        int errCode;
        // The first prefix match on the stack-trace text wins. Codes in the 4xxxx range cover HTTP
        // data-source failures; 1xxxx covers parsing, I/O, file, codec and audio-sink failures;
        // 2xxxx, 3xxxx and 5xxxx cover the named decoder exceptions. Anything unmatched, including
        // empty text, becomes 99999.
        if (msg.startsWith("com.google.android.exoplayer2.upstream.HttpDataSource$HttpDataSourceException: Unable to connect to")) {
            errCode = 40100;

        } else if (msg.startsWith("com.google.android.exoplayer2.upstream.HttpDataSource$HttpDataSourceException: java.net.SocketTimeoutException")) {
            errCode = 40200;

        } else if (msg.startsWith("com.google.android.exoplayer2.upstream.HttpDataSource$HttpDataSourceException: java.net.ProtocolException")) {
            errCode = 40300;

        } else if (msg.startsWith("com.google.android.exoplayer2.upstream.HttpDataSource$InvalidResponseCodeException: Response code")) {
            errCode = 40400;

        } else if (msg.startsWith("com.google.android.exoplayer2.ParserException")) {
            errCode = 10100;

        } else if (msg.startsWith("java.io.EOFException")) {
            errCode = 10200;

        } else if (msg.startsWith("java.io.IOException")) {
            errCode = 10300;

        } else if (msg.startsWith("com.google.android.exoplayer2.upstream.Loader$UnexpectedLoaderException")) {
            errCode = 10400;

        } else if (msg.startsWith("com.dorverel.transfer.library.player.local.exo.FileDataSourceX$FileDataSourceException")
                || msg.startsWith("com.quantum.library.player.local.exo.FileDataSourceX$FileDataSourceException")) {
            errCode = 10500;

        } else if (msg.startsWith("com.google.android.exoplayer2.source.UnrecognizedInputFormatException")) {
            errCode = 10600;

        } else if (msg.startsWith("com.google.android.exoplayer2.mediacodec.MediaCodecRenderer$DecoderInitializationException")) {
            errCode = 10800;

        } else if (msg.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.native_setSurface")) {
            errCode = 10810;

        } else if (msg.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.native_flush")
                || msg.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.flush")) {
            errCode = 10820;

        } else if (msg.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.native_dequeueOutputBuffer")
                || msg.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.dequeueOutputBuffer")) {
            errCode = 10830;

        } else if (msg.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.native_dequeueInputBuffer")
                || msg.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.dequeueInputBuffer")) {
            errCode = 10840;

        } else if (msg.startsWith("android.media.MediaCodec$CodecException")) {
            errCode = 10850;

        } else if (msg.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.releaseOutputBuffer")) {
            errCode = 10860;

        } else if (msg.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.getBuffer")) {
            errCode = 10870;

        } else if (msg.startsWith("com.google.android.exoplayer2.audio.AudioSink$InitializationException")) {
            errCode = 10910;

        } else if (msg.startsWith("com.google.android.exoplayer2.audio.AudioSink$WriteException")) {
            errCode = 10920;

        } else if (msg.startsWith("com.google.android.exoplayer2.audio.AudioSink$ConfigurationException")) {
            errCode = 10930;

        } else if (msg.startsWith("com.google.android.exoplayer2.ext.ffmpeg.FfmpegDecoderException")) {
            errCode = 20100;

        } else if (msg.startsWith("com.google.android.exoplayer2.mediacodec.MediaCodecUtil$DecoderQueryException")) {
            errCode = 11200;

        } else if (msg.startsWith("UnsupportedAudioFormat")) {
            errCode = 11300;

        } else if (msg.startsWith("java.io.FileNotFoundException")) {
            errCode = 11400;

        } else if (msg.startsWith("java.lang.NullPointerException")) {
            errCode = 11500;

        } else if (msg.startsWith("java.lang.IndexOutOfBoundsException")) {
            errCode = 11600;

        } else if (msg.startsWith("com.google.android.exoplayer2.upstream.Loader$OutOfMemeryException")) {
            errCode = 11700;

        } else if (msg.startsWith("com.google.android.exoplayer2.ext.vp9.VpxDecoderException")) {
            errCode = 30100;
        } else if (msg.startsWith("com.google.android.exoplayer2.mediacodec.MediaCodecRenderer$HarddecodingModelException")) {
            errCode = 50100;

        } else {
            errCode = 99999;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("onPlayerError type=").append(reason.a).append(", ")
                .append("rendererIndex=").append(reason.b).append(", ")
                .append("extra=").append(extra).append(", errCode=")
                .append(errCode).append(", msg=").append(msg);
        LogUtils.error("QT_ExoMediaPlayer", sb.toString());

        // errorListener is called without a null check, so it must be set before any error can
        // occur. It receives the type, the possibly replaced extra, the text and the mapped code.
        errorListener.onError(this, what, extra, msg, errCode);
    }

    @Override
    public void a(k0 playbackParameters) {
        LogUtils.debug("QT_ExoMediaPlayer", "onPlaybackParametersChanged pitch=" + playbackParameters.b);
    }

    @Override
    public void a(TrackGroupArray trackGroups, e.l.a.c.k1.g trackSelections) {
        LogUtils.debug("QT_ExoMediaPlayer", "onTracksChanged");
        // Nothing is reported until an info listener is set and the helper is ready; the initial
        // "00" selection waits for the same conditions.
        if (infoListener != null && playerHelper.isReady()) {
            boolean decoderChanged = true;
            if (!this.trackSelectionReported) {
                playerHelper.selectTrack("00");
                this.trackSelectionReported = true;
            }
            PlayerCore.InfoListener listener = infoListener;
            boolean hasSelection = playerHelper.hasSelection();
            SubtitleTrackList trackList = playerHelper.getTrackList();
            int decoderType = getDecoderType();
            // flags is updated to the current decoder type, so a change is reported once. For
            // example, flags 1004 with decoder 1008 sets flags to 1008 and reports true; the next
            // call with 1008 reports false.
            if (playerParams.flags != decoderType) {
                playerParams.flags = decoderType;
            } else {
                decoderChanged = false;
            }
            listener.onTracksChanged(hasSelection, trackList, decoderChanged);
        }
    }

    @Override
    public void a(Format format) {
        LogUtils.debug("QT_ExoMediaPlayer", "onVideoInputFormatChanged");
        PlayerCore.InfoListener listener = infoListener;
        if (listener != null) {
            listener.onVideoInputFormatChanged(format);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void d(boolean isLoading) {

    }

    @Override
    public void a(long elapsedMs, long bytesTransferred, long bitrateEstimate,
                  long bytesTransferred2, int elapsedMs2) {
        LogUtils.debug("QT_ExoMediaPlayer", "onDecodeIniton");
        PlayerCore.InfoListener listener = infoListener;
        if (listener != null) {
            // The five values are passed to the listener unchanged, in the same order.
            listener.onDecodeIniton(elapsedMs, bytesTransferred, bitrateEstimate, bytesTransferred2, elapsedMs2);
        }
    }

    @Override
    public void a(String tag) {
        PlayerCore.InfoListener listener = infoListener;
        if (listener != null) {
            listener.onDecodeError(tag);
        }
    }

    @Override
    public void a(int type, long n) {
        LogUtils.debug("QT_ExoMediaPlayer", "onDecodeIniton");
        PlayerCore.InfoListener listener = infoListener;
        if (listener != null) {
            // The listener receives type and count unchanged.
            listener.onFrameDrop(type, n);
        }
    }

    @Override
    public void a(int what) {
        LogUtils.debug("QT_ExoMediaPlayer", "codecNoOutput");
        PlayerCore.InfoListener listener = infoListener;
        if (listener != null) {
            // The value goes to onEndOfStream unchanged.
            listener.onEndOfStream(what);
        }
    }

    @Override
    public void a(e.l.a.c.w0.c.a_2 eventTime, e.l.a.c.l1.o dataSpec, e.l.a.c.l1.r_2 dataSource, boolean isNetwork) {
        if (player.getPlaybackState() == 2) {
            LogUtils.debug("QT_ExoMediaPlayer", "onTransferStart isNetwork=" + isNetwork);
        }
        ProgressHandler handler = progressHandler;
        // The speed ticker starts on the first network transfer only: the first tick is posted
        // after 1000 ms and startTime is stamped. Later transfers leave it running until release.
        if (handler != null && isNetwork) {
            if (!handler.running) {
                handler.running = true;
                handler.handler.postDelayed(handler.task, 1000L);
                handler.startTime = System.currentTimeMillis();
            }
        }
        PlayerCore.InfoListener listener = infoListener;
        if (listener != null) {
            String scheme;
            // Without a data spec, the listener receives an empty scheme instead of null.
            if (dataSpec != null) {
                scheme = dataSpec.getScheme();
            } else {
                scheme = "";
            }
            listener.onTransferStart(isNetwork, scheme);
        }
    }

    @Override
    public void a(e.l.a.c.w0.c.a_2 eventTime, e.l.a.c.l1.o dataSpec, e.l.a.c.l1.r_2 dataSource, boolean isNetwork,
                  int bytes) {
        ProgressHandler speedHandler = progressHandler;
        if (speedHandler != null) {
            // Every transfer adds its bytes to the speed counter, whether or not it came from the
            // network.
            speedHandler.bytes += (long) bytes;
        }
        BufferedProgressHandler handler = bufferProgressHandler;
        if (handler != null) {
            long loaded = handler.bytesLoaded + bytes;
            handler.bytesLoaded = loaded;
            long moovSize = handler.moovSize;
            // until the moov box is loaded, its bytes make up the first 80% of the progress
            if (moovSize > 0L) {
                // Until the moov size is reached, bytes fill the first 80%. For example, moovSize
                // 500000 and 250000 bytes loaded gives 250000 × 0.8 × 100 / 500000 = 40. Once
                // loaded passes moovSize, progress is pinned at 80 and moovSize is zeroed, so
                // later bytes stop updating progress here and b(float) takes over.
                if (loaded <= moovSize) {
                    handler.setProgress(loaded * 0.8F * 100.0F / moovSize);
                } else {
                    handler.setProgress(80.0F);
                    handler.moovSize = 0L;
                }
            }
        }
        PlayerCore.InfoListener listener = infoListener;
        if (listener != null) {
            listener.onBytesTransferred(isNetwork, bytes);
        }
    }

    @Override
    public TrackInfo getAudioTrackInfo() {
        e.l.a.c.u_2 decoderInfo = player.a(false);
        s0 playerImpl = player;
        // The engine's current audio format is preferred. Without one, track groups are scanned in
        // order and the first format passing the check ends both loops. If nothing matches,
        // TrackInfo.create receives null.
        Format audioFormat = playerImpl.r_3;
        if (audioFormat == null) {
            playerImpl.h();
            TrackGroupArray trackGroups = playerImpl.c.u.h;
            if (trackGroups != null && trackGroups.a > 0) {
                for (int i = 0; i < trackGroups.a; i++) {
                    TrackGroup group = trackGroups.b[i];
                    if (group != null && group.a > 0) {
                        for (int j = 0; j < group.a; j++) {
                            Format format = group.b[j];
                            if (e.l.a.c.m1.r_2.f(format.p)) {
                                audioFormat = format;
                                break;
                            }
                        }
                    }
                    if (audioFormat != null) {
                        break;
                    }
                }
            }
        }
        return TrackInfo.create(audioFormat, decoderInfo);
    }

    @Override
    public TrackInfo getVideoTrackInfo() {
        e.l.a.c.u_2 decoderInfo = player.e();
        s0 playerImpl = player;
        // Same fallback as getAudioTrackInfo, using the video format and the video check.
        Format videoFormat = playerImpl.q;
        if (videoFormat == null) {
            playerImpl.h();
            TrackGroupArray trackGroups = playerImpl.c.u.h;
            if (trackGroups != null && trackGroups.a > 0) {
                for (int i = 0; i < trackGroups.a; i++) {
                    TrackGroup group = trackGroups.b[i];
                    if (group != null && group.a > 0) {
                        for (int j = 0; j < group.a; j++) {
                            Format format = group.b[j];
                            if (e.l.a.c.m1.r_2.h(format.p)) {
                                videoFormat = format;
                                break;
                            }
                        }
                    }
                    if (videoFormat != null) {
                        break;
                    }
                }
            }
        }
        return TrackInfo.create(videoFormat, decoderInfo);
    }

    @Override
    public void a(List<SegmentInfo> dashSegmentList) {
        // The segment list is passed on later, on the request handler's thread, and only if the
        // host callback exists then.
        playerParams.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        PlaybackListener host = playerParams.listener;
                        if (host != null) {
                            PlaybackCallback callback = ((NativePlayer) host).callback;
                            if (null != callback) {
                                callback.onDashSegmentsUpdate(dashSegmentList);
                            }
                        }
                    }
                });
    }

}
