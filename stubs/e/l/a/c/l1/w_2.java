package e.l.a.c.l1;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.11's HttpDataSource ("w_2" in the renamed copy) as far as its
 * exceptions: c = HttpDataSourceException, d = InvalidResponseCodeException with a = the code.
 */
public interface w_2 {
    class c extends IOException {
        public c(String message) {
            super(message);
        }

        public c(IOException cause) {
            super(cause);
        }
    }

    class d extends c {
        public final int a;

        public d(HttpDataSource.InvalidResponseCodeException cause) {
            super(cause);
            this.a = cause.responseCode;
        }
    }
}
