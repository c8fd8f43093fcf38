package app.player.control.model

/** A playback speed the speed list offers, such as "1.25". */
class SpeedItem {
    @JvmField var speed = "1.0"
    @JvmField var checked = false
}
