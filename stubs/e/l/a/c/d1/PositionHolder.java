package e.l.a.c.d1;

/**
 * Stand-in for ExoPlayer 2.11's PositionHolder in the renamed copy: a = the byte position to go
 * on reading from after RESULT_SEEK.
 */
public final class PositionHolder {
    public long a;
}
