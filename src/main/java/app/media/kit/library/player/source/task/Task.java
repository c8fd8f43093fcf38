package app.media.kit.library.player.source.task;

/**
 * A piece of background work of the player library, run by TaskExecutor.
 */
public abstract class Task implements Runnable {
}
