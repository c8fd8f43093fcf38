package e.l.a.c;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.11's ParserException in the renamed copy (ExoPlayer 2.19.1's
 * constructor is not public): thrown when a container can't be parsed.
 */
public class ParserException extends IOException {
    public ParserException(String message) {
        super(message);
    }
}
