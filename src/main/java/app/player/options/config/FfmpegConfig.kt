package app.player.options.config

/** Whether FFmpeg work is enabled. */
class FfmpegConfig {
    @JvmField var enabled = false
}
