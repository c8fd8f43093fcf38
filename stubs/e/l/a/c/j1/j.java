package e.l.a.c.j1;

import java.util.List;

/**
 * Stand-in for ExoPlayer 2.11's TextOutput ("j" under text in the renamed copy).
 */
public interface j {
    void onCues(List<a_2> cues);
}
