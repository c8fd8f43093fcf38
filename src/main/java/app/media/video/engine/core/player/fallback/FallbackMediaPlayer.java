package app.media.video.engine.core.player.fallback;

import e.a.a.b.c.player.PlayerEngine;

/**
 * The engine of player type 1001, the platform's own media player; the app's player types for
 * local files are the ExoPlayer ones (1004, 1008), so no type 1001 engine is built.
 */
public abstract class FallbackMediaPlayer implements PlayerEngine {
}
