package app.media.video.engine.core;

/**
 * The back end a playback engine is built for (PlayerRequest.SourceRequest.listener); the engine
 * reaches its host callback through it.
 */
public interface PlaybackListener {
}
