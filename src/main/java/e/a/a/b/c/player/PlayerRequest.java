package e.a.a.b.c.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import app.media.video.engine.core.PlaybackListener;
import app.media.video.engine.model.AudioSegmentInfo;

/**
 * SourceRequest copies every builder field once at construction; later builder changes do not
 * reach it.
 */
public class PlayerRequest {

    public static class SourceRequest extends PlayerRequest {
        public Context context;
        public boolean useHardware;
        public boolean looping;
        public Handler handler;
        public Uri[] uris;
        public AudioSegmentInfo dataSource;
        public PlaybackListener listener;
        /**
         * Not in the builder, so it stays 0 unless set directly.
         */
        public int flags;

        public SourceRequest(PlayerRequest.RequestBuilder from) {
            context = from.context;
            useHardware = from.useHardware;
            looping = from.looping;
            handler = from.handler;
            uris = from.uris;
            dataSource = from.dataSource;
            listener = from.listener;
        }
    }

    public static final class RequestBuilder {
        public Context context;
        public boolean useHardware;
        public boolean looping;
        public Handler handler;
        public Uri[] uris;
        public AudioSegmentInfo dataSource;
        public PlaybackListener listener;
    }

}
