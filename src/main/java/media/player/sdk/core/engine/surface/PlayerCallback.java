package media.player.sdk.core.engine.surface;

/**
 * What a surface reports its lifecycle to: its PlayerImpl container.
 */
public interface PlayerCallback {
}
