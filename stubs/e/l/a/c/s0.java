// Stand-in for ExoPlayer 2.11's SimpleExoPlayer ("s0" in the modified, renamed copy the app was
// built against, which no registry serves). The app reads and writes its fields directly, so they
// are kept under the copy's names: b = renderers, c = ExoPlayerImpl, d = event handler, e_4 =
// surface listener, f/g/h = video/audio/text listeners, m = analytics collector, q/r_3 = current
// video/audio format, s/t/u/v = surface/owned/holder/texture view, B = audio attributes,
// C = volume, D = media source, E = cues, I = released, J = surface texture, l_2 = bandwidth meter.
// The player itself is ExoPlayer 2.19.1 (exo): its events are handed to those listeners in the
// forms the copy used.
package e.l.a.c;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import e.l.a.c.i1.TrackGroupArray;
import e.l.a.c.k1.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class s0 implements m0 {
    public final ExoPlayer exo;
    public final p0[] b;
    public final a0_2 c;
    public final Handler d;
    public final ComponentListener e_4 = new ComponentListener();
    public final CopyOnWriteArraySet<e.l.a.c.n1.w_2> f = new CopyOnWriteArraySet<>();
    public final CopyOnWriteArraySet<e.l.a.c.x0.n> g = new CopyOnWriteArraySet<>();
    public final CopyOnWriteArraySet<e.l.a.c.j1.j> h = new CopyOnWriteArraySet<>();
    public final e.l.a.c.w0.a_2 m;
    public final p_2 n_2;
    public final q_2 o_2 = new q_2();
    public final WakeLockFlag p = new WakeLockFlag();
    public final e.l.a.c.l1.t_2 l_2;
    public final DefaultTrackSelector trackSelector;
    public final w_2 renderersFactory;
    public Format q;
    public Format r_3;
    public Surface s;
    public boolean t;
    public SurfaceHolder u;
    public TextureView v;
    public e.l.a.c.x0.k B;
    public float C = 1f;
    public e.l.a.c.i1.w_2 D;
    public List<e.l.a.c.j1.a_2> E = Collections.emptyList();
    public boolean H;
    public boolean I;
    public SurfaceTexture J;
    /** Set once ExoPlayer 2.19.1 is ready after the last prepare message; onPrepared fires then. */
    public boolean prepared;
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;

    public s0(Context context, w_2 renderersFactory, DefaultTrackSelector trackSelector, LoadControl loadControl,
              e.l.a.c.l1.t_2 bandwidthMeter, e.l.a.c.w0.a_2 analyticsCollector, e.l.a.c.m1.f clock,
              Looper looper) {
        this.trackSelector = trackSelector;
        this.renderersFactory = renderersFactory;
        this.l_2 = bandwidthMeter;
        this.m = analyticsCollector;
        this.n_2 = new p_2(context);
        this.exo = new ExoPlayer.Builder(context, renderersFactory.toExo())
                .setTrackSelector(trackSelector.exo)
                .setLoadControl(loadControl)
                .setBandwidthMeter(bandwidthMeter.exo)
                .setClock(clock.exo)
                .setLooper(looper)
                .build();
        this.b = new p0[exo.getRendererCount()];
        for (int i = 0; i < b.length; i++) {
            b[i] = new p0(exo, i);
        }
        this.d = new Handler(looper);
        this.c = new a0_2(this, d);
        analyticsCollector.player = exo;
        EventBridge bridge = new EventBridge();
        exo.addListener(bridge);
        exo.addAnalyticsListener(bridge);
    }

    /** verifyApplicationThread: ExoPlayer 2.19.1 checks its own thread. */
    public void h() {
    }

    /** The copy's call to drop a decoder output renderer before a new surface; 2.19.1 has none. */
    public void d() {
    }

    /** removeSurfaceCallbacks */
    public void f() {
        if (v != null) {
            if (v.getSurfaceTextureListener() == e_4) {
                v.setSurfaceTextureListener(null);
            }
            v = null;
        }
        if (u != null) {
            u.removeCallback(e_4);
            u = null;
        }
    }

    /** setVideoSurfaceInternal, with the holder or texture the surface came from. */
    public void a(Surface surface, boolean ownsSurface, SurfaceHolder holder, SurfaceTexture texture) {
        if (s != null && s != surface && t) {
            s.release();
        }
        s = surface;
        t = ownsSurface;
        if (surface == null) {
            exo.clearVideoSurface();
        } else {
            exo.setVideoSurface(surface);
        }
    }

    /** maybeNotifySurfaceSizeChanged */
    public void a(int width, int height) {
        if (width != surfaceWidth || height != surfaceHeight) {
            surfaceWidth = width;
            surfaceHeight = height;
            for (e.l.a.c.n1.w_2 listener : f) {
                listener.onSurfaceSizeChanged(width, height);
            }
        }
    }

    /** The copy's report that a surface of this size was created for the video. */
    public void b(int width, int height) {
        for (e.l.a.c.n1.w_2 listener : f) {
            listener.y();
        }
    }

    /** updatePlayWhenReady with the audio focus command (-1 = don't play). */
    public void a(boolean playWhenReady, int playerCommand) {
        exo.setPlayWhenReady(playWhenReady && playerCommand != -1);
    }

    /** setPlayWhenReady */
    public void b(boolean playWhenReady) {
        exo.setPlayWhenReady(playWhenReady);
    }

    /** setSeekParameters */
    public void a(r0 seekParameters) {
        exo.setSeekParameters(seekParameters.exo);
    }

    /** setVolume */
    public void a(float volume) {
        C = volume;
        exo.setVolume(volume);
    }

    /** getBufferedPercentage */
    public int b() {
        return exo.getBufferedPercentage();
    }

    /** The video decoder in use, or null. */
    public u_2 e() {
        DecoderCounters counters = exo.getVideoDecoderCounters();
        return counters == null ? null : new u_2(counters);
    }

    /** The audio decoder in use, or null. */
    public u_2 a(boolean unused) {
        DecoderCounters counters = exo.getAudioDecoderCounters();
        return counters == null ? null : new u_2(counters);
    }

    @Override
    public int getPlaybackState() {
        return exo.getPlaybackState();
    }

    @Override
    public boolean getPlayWhenReady() {
        return exo.getPlayWhenReady();
    }

    @Override
    public long getCurrentPosition() {
        return exo.getCurrentPosition();
    }

    @Override
    public int getCurrentWindowIndex() {
        return exo.getCurrentMediaItemIndex();
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        exo.seekTo(windowIndex, positionMs);
    }

    /** The copy's wake lock manager; a = enabled. ExoPlayer 2.19.1 takes no wake lock unless asked. */
    public static final class WakeLockFlag {
        public boolean a;
    }

    /** Surface callbacks of 2.11's SimpleExoPlayer, kept by the copy with the texture (J). */
    public final class ComponentListener implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
        @Override
        public void surfaceCreated(@NonNull SurfaceHolder holder) {
            a(holder.getSurface(), false, holder, null);
            b(holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());
        }

        @Override
        public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            a(width, height);
        }

        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
            a(null, false, null, null);
            a(0, 0);
        }

        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
            J = texture;
            a(new Surface(texture), true, null, texture);
            a(width, height);
            b(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
            a(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
            a(null, true, null, null);
            a(0, 0);
            // The texture is kept (J) so that releaseTexture can free it later.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
        }
    }

    /** Hands ExoPlayer 2.19.1's events to the listeners in the copy's forms. */
    private final class EventBridge implements Player.Listener, AnalyticsListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            c.getDuration();
            if (playbackState == Player.STATE_READY && !prepared) {
                prepared = true;
                // ExoPlayer 2.19.1 opens its audio session up front and reports no change; the copy
                // told its audio listeners the session once the media was ready to play.
                onAudioSessionIdChanged(exo.getAudioSessionId());
                for (r_2.a_2 holder : c.h) {
                    holder.a.onPrepared();
                }
            }
            for (r_2.a_2 holder : c.h) {
                holder.a.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            // The copy's loader progress: how much of the media is buffered, in percent.
            float progress = exo.getBufferedPercentage();
            for (r_2.a_2 holder : c.h) {
                holder.a.onLoadingChanged(isLoading);
                holder.a.d(isLoading);
                holder.a.b(progress);
            }
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            x_2 reason = new x_2(error);
            for (r_2.a_2 holder : c.h) {
                holder.a.a(reason);
            }
        }

        @Override
        public void onTracksChanged(@NonNull Tracks tracks) {
            TrackGroupArray groups = new TrackGroupArray(exo.getCurrentTrackGroups());
            e.l.a.c.k1.g selections = new e.l.a.c.k1.g(exo.getCurrentTrackSelections());
            c.u = new j0(groups, selections);
            trackSelector.update();
            for (r_2.a_2 holder : c.h) {
                holder.a.a(groups, selections);
            }
        }

        @Override
        public void onVideoSizeChanged(@NonNull VideoSize size) {
            for (e.l.a.c.n1.w_2 listener : f) {
                listener.onVideoSizeChanged(size.width, size.height, size.unappliedRotationDegrees,
                        size.pixelWidthHeightRatio);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            for (e.l.a.c.n1.w_2 listener : f) {
                listener.onRenderedFirstFrame();
            }
        }

        @Override
        public void onCues(@NonNull CueGroup cueGroup) {
            List<e.l.a.c.j1.a_2> cues = new ArrayList<>();
            for (Cue cue : cueGroup.cues) {
                cues.add(new e.l.a.c.j1.a_2(cue));
            }
            E = cues;
            for (e.l.a.c.j1.j output : h) {
                output.onCues(cues);
            }
        }

        @Override
        public void onAudioSessionIdChanged(int audioSessionId) {
            for (e.l.a.c.x0.n listener : g) {
                listener.onAudioSessionId(audioSessionId);
            }
        }

        @Override
        public void onVideoInputFormatChanged(@NonNull EventTime eventTime, @NonNull com.google.android.exoplayer2.Format format,
                                              DecoderReuseEvaluation evaluation) {
            q = Format.of(format);
            // 2.19.1 reports no decoder output format: the output follows the input format.
            for (e.l.a.c.n1.w_2 listener : f) {
                listener.a(q);
                listener.k();
            }
        }

        @Override
        public void onVideoDecoderInitialized(@NonNull EventTime eventTime, @NonNull String decoderName,
                                              long initializedTimestampMs, long initializationDurationMs) {
            // 2.19.1 decodes video with the platform's MediaCodec, the copy's hardware decoding.
            for (e.l.a.c.n1.w_2 listener : f) {
                listener.b();
            }
        }

        @Override
        public void onAudioInputFormatChanged(@NonNull EventTime eventTime, @NonNull com.google.android.exoplayer2.Format format,
                                              DecoderReuseEvaluation evaluation) {
            r_3 = Format.of(format);
            for (e.l.a.c.x0.n listener : g) {
                listener.o();
            }
        }

        @Override
        public void onVideoDisabled(@NonNull EventTime eventTime, @NonNull DecoderCounters counters) {
            q = null;
        }

        @Override
        public void onAudioDisabled(@NonNull EventTime eventTime, @NonNull DecoderCounters counters) {
            r_3 = null;
        }

        @Override
        public void onAudioPositionAdvancing(@NonNull EventTime eventTime, long playoutStartSystemTimeMs) {
            for (e.l.a.c.x0.n listener : g) {
                listener.x();
            }
        }

        @Override
        public void onLoadStarted(@NonNull EventTime eventTime, @NonNull LoadEventInfo info, @NonNull MediaLoadData data) {
            boolean network = !Util.isLocalFileUri(info.uri);
            for (e.l.a.c.w0.c listener : m.a) {
                listener.c(new e.l.a.c.w0.c.a_2(eventTime), network);
            }
        }

        @Override
        public void onDroppedVideoFrames(@NonNull EventTime eventTime, int droppedFrames, long elapsedMs) {
            for (e.l.a.c.w0.c listener : m.a) {
                listener.a(droppedFrames, elapsedMs);
            }
        }

        @Override
        public void onVideoCodecError(@NonNull EventTime eventTime, @NonNull Exception error) {
            for (e.l.a.c.w0.c listener : m.a) {
                listener.a(error.toString());
            }
        }
    }
}
