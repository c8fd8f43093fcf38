package e.a.a.b.c.player;

/**
 * Starts with index 0, startTime -1 and targetPosition 0.
 */
public class PlaybackTiming {
    public int index = 0;
    public long startTime = -1;
    public long targetPosition = 0L;
}
