package app.player.core.common.util.style.blur

/** How to blur a bitmap: target size, down-sampling, tint and radius. */
class BlurOptions {
    @JvmField var width = 0
    @JvmField var height = 0
    @JvmField var sampling = 1
    @JvmField var color = 0
    @JvmField var radius = 25
}
