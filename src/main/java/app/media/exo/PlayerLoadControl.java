package app.media.exo;

import com.google.android.exoplayer2.DefaultLoadControl;

/**
 * How much media the player buffers: ExoPlayer's default load control.
 */
public class PlayerLoadControl extends DefaultLoadControl {
}
