package e.l.a.c;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.ForwardingAudioSink;

/**
 * Stand-in for ExoPlayer 2.11's DefaultRenderersFactory ("w_2" in the renamed copy): b = extension
 * renderer mode (1 on, 2 prefer), e_4 = a hook of the modified copy. Hands on to ExoPlayer 2.19.1's
 * DefaultRenderersFactory. audioOffsetUs is the copy's audio sync: the audio clock, which the picture
 * follows, runs that much ahead, so the sound plays that much later than the picture (negative: earlier).
 */
public final class w_2 {
    public final Context context;
    public int b;
    public Object e_4;
    public volatile long audioOffsetUs;

    public w_2(Context context) {
        this.context = context;
    }

    public DefaultRenderersFactory toExo() {
        return new DefaultRenderersFactory(context) {
            @Override
            protected AudioSink buildAudioSink(Context context, boolean floatOutput, boolean playbackParams, boolean offload) {
                return new ForwardingAudioSink(super.buildAudioSink(context, floatOutput, playbackParams, offload)) {
                    @Override
                    public long getCurrentPositionUs(boolean sourceEnded) {
                        long position = super.getCurrentPositionUs(sourceEnded);
                        return position == CURRENT_POSITION_NOT_SET ? position : position + audioOffsetUs;
                    }
                };
            }
        }.setExtensionRendererMode(b);
    }
}
