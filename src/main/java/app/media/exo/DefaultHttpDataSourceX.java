/*
 * Reads media over HTTP for the player through one ExoPlayer DefaultHttpDataSource built from the
 * HttpSource's settings, and keeps the opened URI so that getUri and close can use it. Files in
 * the encrypted format need two more calls, in order. prepareEncryptIndex must run while a URI is
 * open and once the file length is known, and it builds encryptIndexSpec. readEncryptIndex then
 * fetches that byte range through a separate, short-lived HTTP source and parses it into
 * encryptInfo, so the main stream stays open and undisturbed.
 */
package app.media.exo;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import app.common.media.AudioSegmentInfo;
import app.common.media.parser.EncryptedHeader;
import app.common.media.parser.MediaHeaderParser;

/**
 * An HTTP source of the player that can also read the index of a file in the app's encrypted
 * format from the server: prepareEncryptIndex(length) aims at the file's trailer,
 * readEncryptIndex(spec) reads it and the segment header it points to into encryptInfo.
 */
public class DefaultHttpDataSourceX extends e.l.a.c.l1.k {
    public final HttpSource factory;
    public e.l.a.c.l1.r_2 encryptIndexSpec;
    public AudioSegmentInfo encryptInfo;
    private final HttpDataSource http;
    private Uri uri;
    private long fileLength;

    public DefaultHttpDataSourceX(HttpSource factory) {
        super(true);
        this.factory = factory;
        // Must come after factory is assigned, because newHttp reads the timeouts, user agent and
        // request properties from it.
        this.http = newHttp();
    }

    private HttpDataSource newHttp() {
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(factory.userAgent)
                .setConnectTimeoutMs(factory.connectTimeoutMs)
                .setReadTimeoutMs(factory.readTimeoutMs)
                .setAllowCrossProtocolRedirects(factory.allowCrossProtocolRedirects);
        // RequestProperties.a is synchronized on this same object, so the copy cannot overlap a
        // clear-and-putAll replacement and pick up a half-filled map.
        synchronized (factory.requestProperties) {
            httpFactory.setDefaultRequestProperties(factory.requestProperties.values);
        }
        return httpFactory.createDataSource();
    }

    @Override
    public long a(e.l.a.c.l1.r_2 dataSpec) throws IOException {
        // The URI is recorded before opening, because close only runs its a() step when uri is
        // non-null.
        uri = dataSpec.a;
        b(dataSpec);
        long length = http.open(dataSpec.exo);
        c(dataSpec);
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = http.read(buffer, offset, length);
        // Only positive counts are passed to a(read), so an end-of-input result (negative) or a
        // zero read is never counted.
        if (read > 0) {
            a(read);
        }
        return read;
    }

    @Nullable
    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Map<String, java.util.List<String>> getResponseHeaders() {
        return http.getResponseHeaders();
    }

    @Override
    public void close() throws IOException {
        // The finally block clears uri and calls a() even when http.close throws, and the null
        // check makes a second close skip a().
        try {
            http.close();
        } finally {
            if (uri != null) {
                uri = null;
                a();
            }
        }
    }

    /** Aims encryptIndexSpec at the index before the end marker of the file of this length. */
    public void prepareEncryptIndex(long length) {
        // The index ends where the end marker begins, so it starts MARKER_LENGTH + INDEX_LENGTH
        // bytes before the end. If the file is shorter than both together, or no URI is open,
        // nothing changes and the previous spec and fileLength stay.
        long indexStart = length - MediaHeaderParser.MARKER_LENGTH - EncryptedHeader.INDEX_LENGTH;
        if (uri != null && indexStart >= 0) {
            fileLength = length;
            encryptIndexSpec = new e.l.a.c.l1.r_2(new DataSpec(uri, indexStart, EncryptedHeader.INDEX_LENGTH));
        }
    }

    /** Reads the index the spec aims at into encryptInfo. */
    public void readEncryptIndex(e.l.a.c.l1.r_2 spec) throws e.l.a.c.l1.w_2.c {
        try {
            // fileLength comes from the last successful prepareEncryptIndex, so that call must
            // come first. Any IOException from the read or the parse is rethrown wrapped in w_2.c.
            encryptInfo = new EncryptedHeader(fileLength).readInfoFromStream(new ByteArrayInputStream(readRange(spec.exo)));
        } catch (IOException e) {
            throw new e.l.a.c.l1.w_2.c(e);
        }
    }

    private byte[] readRange(DataSpec spec) throws IOException {
        HttpDataSource source = newHttp();
        try {
            source.open(spec);
            // The buffer length is the spec's length, and it is filled in a loop because one read
            // may return fewer bytes. Hitting the end before it is full throws, and the extra
            // source is closed in every case.
            byte[] data = new byte[(int) spec.length];
            int done = 0;
            while (done < data.length) {
                int read = source.read(data, done, data.length - done);
                if (read < 0) {
                    throw new IOException("short read of " + spec.uri);
                }
                done += read;
            }
            return data;
        } finally {
            source.close();
        }
    }
}
