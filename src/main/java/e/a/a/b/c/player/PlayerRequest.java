/*
 * Carries openVideo's settings into PlayerFactory.create. NativePlayer fills the mutable
 * RequestBuilder field by field, and the SourceRequest constructor copies each field across once,
 * so later builder changes don't reach the request, though the uris array and other objects are
 * shared by reference.
 */
package e.a.a.b.c.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import app.media.video.engine.core.PlaybackListener;
import app.common.media.AudioSegmentInfo;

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
         * The player type the engine is built for.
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
            flags = from.flags;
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
        /**
         * NativePlayer fills this from getPlayerState(), so it holds the factory state at open
         * time.
         */
        public int flags;
    }

}
