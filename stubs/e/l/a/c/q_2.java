package e.l.a.c;

/**
 * Stand-in for ExoPlayer 2.11's AudioFocusManager ("q_2" in the renamed copy): d = audio
 * attributes whose focus is handled, f = focus gain; a() answers the player command for playing
 * (1 = play when ready), a(boolean) abandons focus. ExoPlayer 2.19.1 handles audio focus itself,
 * so this one holds no focus.
 */
public final class q_2 {
    public e.l.a.c.x0.k d;
    public int f;

    public int a() {
        return 1;
    }

    public void a(boolean playerReleased) {
    }
}
