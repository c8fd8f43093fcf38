/*
 * Runs the subclass's child preparation, timeline callbacks and period creation through an inner
 * ExoPlayer 2.19.1 CompositeMediaSource, keeping maps from wrapped sources and periods back to the
 * app's objects so that callbacks and releases reach the matching ones.
 */
package e.l.a.c.i1;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.CompositeMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import e.l.a.c.l1.c0_2;
import e.l.a.c.l1.s_2;
import e.l.a.c.u0;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ExoPlayer 2.11's CompositeMediaSource ("o" in the renamed copy): a source built from
 * child sources, whose subclass prepares the children (a(id, child)), hears of their timelines
 * (b(..)) and publishes its own (a(timeline)). g = event handler, h = transfer listener. Runs as an
 * ExoPlayer 2.19.1 CompositeMediaSource that calls those members.
 */
public abstract class o extends l {
    public Handler g;
    public c0_2 h;
    private final Map<MediaSource, w_2> children = new HashMap<>();
    private final Map<MediaPeriod, u_2> periods = new HashMap<>();

    /** onChildSourceInfoRefreshed */
    public abstract void b(@Nullable Object id, w_2 mediaSource, u0 timeline);

    /** prepareChildSource */
    public final void a(@Nullable Object id, w_2 child) {
        children.put(child.toMediaSource(), child);
        ((Bridge) toMediaSource()).prepareChild(id, child.toMediaSource());
    }

    /** refreshSourceInfo */
    public final void a(u0 timeline) {
        ((Bridge) toMediaSource()).refresh(timeline.exo);
    }

    @Override
    protected MediaSource createMediaSource() {
        return new Bridge();
    }

    private final class Bridge extends CompositeMediaSource<Object> {
        void prepareChild(Object id, MediaSource child) {
            prepareChildSource(id, child);
        }

        void refresh(Timeline timeline) {
            refreshSourceInfo(timeline);
        }

        @Override
        protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
            super.prepareSourceInternal(mediaTransferListener);
            o.this.a(new c0_2(mediaTransferListener));
        }

        @Override
        protected void onChildSourceInfoRefreshed(Object id, MediaSource mediaSource, Timeline timeline) {
            o.this.b(id, children.get(mediaSource), new u0(timeline));
        }

        @NonNull
        @Override
        public MediaItem getMediaItem() {
            return MediaItem.EMPTY;
        }

        @NonNull
        @Override
        public MediaPeriod createPeriod(@NonNull MediaPeriodId id, @NonNull Allocator allocator, long startPositionUs) {
            u_2 period = o.this.a(new w_2.a_2(id), new s_2(allocator), startPositionUs);
            periods.put(period.exo, period);
            return period.exo;
        }

        @Override
        public void releasePeriod(@NonNull MediaPeriod mediaPeriod) {
            u_2 period = periods.remove(mediaPeriod);
            if (period != null) {
                o.this.a(period);
            }
        }
    }
}
