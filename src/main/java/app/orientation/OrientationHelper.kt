package app.orientation

import android.app.Activity
import android.content.pm.ActivityInfo

/** Locks the screen to its present orientation, or lets it follow the sensor again. */
class OrientationHelper(private val activity: Activity) {
    fun disableAutoRotate() {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }

    fun enableAutoRotate() {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }
}
