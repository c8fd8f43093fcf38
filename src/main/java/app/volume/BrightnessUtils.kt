package app.volume

object BrightnessUtils {
    /** The top of the system brightness scale (Settings.System.SCREEN_BRIGHTNESS). */
    @JvmStatic
    fun getMaxBrightness() = 255
}
