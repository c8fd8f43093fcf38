package app.media.exo;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the data sources of one media source: a part of a file in the app's encrypted format (path
 * ending in ".ENCRYPT_VIDEO_SUFFIX" / ".ENCRYPT_AUDIO_SUFFIX") is read by EncryptedFileDataSource,
 * HTTP(S) by the HttpSource, anything else (files, content, assets) by ExoPlayer's DefaultDataSource.
 * extractorDelegate is the media source the encrypted parts belong to.
 */
public class HttpMediaSource implements e.l.a.c.l1.o.a_2 {
    public final Context context;
    public final HttpSource httpSource;
    public ExoMediaSource extractorDelegate;

    public HttpMediaSource(Context context, HttpSource httpSource) {
        this.context = context;
        this.httpSource = httpSource;
    }

    @Override
    public DataSource createDataSource() {
        return new Source();
    }

    /** Chooses the source to read a spec with when it is opened. */
    private final class Source implements DataSource {
        private final List<TransferListener> listeners = new ArrayList<>();
        private DataSource current;

        @Override
        public void addTransferListener(TransferListener listener) {
            listeners.add(listener);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            String path = dataSpec.uri.getPath();
            String scheme = dataSpec.uri.getScheme();
            if (path != null && (path.endsWith(".ENCRYPT_VIDEO_SUFFIX") || path.endsWith(".ENCRYPT_AUDIO_SUFFIX"))) {
                EncryptedFileDataSource encrypted = new EncryptedFileDataSource();
                encrypted.owner = extractorDelegate;
                current = encrypted;
            } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                current = httpSource.createDataSource();
            } else {
                current = new DefaultDataSource(context, httpSource.createDataSource());
            }
            for (TransferListener listener : listeners) {
                current.addTransferListener(listener);
            }
            return current.open(dataSpec);
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return current.read(buffer, offset, length);
        }

        @Nullable
        @Override
        public Uri getUri() {
            return current != null ? current.getUri() : null;
        }

        @Override
        public void close() throws IOException {
            if (current != null) {
                try {
                    current.close();
                } finally {
                    current = null;
                }
            }
        }
    }
}
