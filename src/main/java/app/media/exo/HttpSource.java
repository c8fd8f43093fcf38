/*
 * Holds the HTTP settings shared by the player's sources and builds a new DefaultHttpDataSourceX
 * from them on each createDataSource call. Request properties can be replaced while sources are
 * being built. RequestProperties.a and the copy in DefaultHttpDataSourceX both lock the same
 * RequestProperties object.
 */
package app.media.exo;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the HTTP sources of the player: user agent, timeouts, cross-protocol redirects and request
 * properties. dataSource is the last one made.
 */
public class HttpSource implements e.l.a.c.l1.o.a_2 {
    public final String userAgent;
    public final int connectTimeoutMs;
    public final int readTimeoutMs;
    public final boolean allowCrossProtocolRedirects;
    public final RequestProperties requestProperties = new RequestProperties();
    /**
     * Overwritten by each createDataSource call, so it refers only to the newest source.
     */
    public DefaultHttpDataSourceX dataSource;

    public HttpSource(String userAgent, Object listener, int connectTimeoutMs, int readTimeoutMs,
                      boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public DataSource createDataSource() {
        dataSource = new DefaultHttpDataSourceX(this);
        return dataSource;
    }

    public static final class RequestProperties {
        public final Map<String, String> values = new HashMap<>();

        /** Sets all of them. */
        public synchronized void a(Map<String, String> properties) {
            // Clear then putAll replaces the whole set, and keys that are missing from the new map
            // are dropped.
            values.clear();
            values.putAll(properties);
        }
    }
}
