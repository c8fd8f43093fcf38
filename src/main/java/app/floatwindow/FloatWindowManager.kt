/*
 * Holds float window state for the whole process in one object: a single nullable builder of
 * window settings and a map of controllers keyed by tag. Builder fields are internal, so only code
 * in this module can set them. Each field starts at a default, such as wrap-content size,
 * top-start gravity, a 300 ms animation and a fixed default tag.
 */
package app.floatwindow

import android.animation.TimeInterpolator
import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import app.floatwindow.move.FloatWindowController
import app.floatwindow.move.FloatWindowMoveConfig
import com.dorverel.transfer.feature.player.ui.floatwindow.interfaces.BaseFloatControllerView

public object FloatWindowManager {
    class FloatWindowBuilder(mApplicationContext: Context) {
        internal var context: Context = mApplicationContext
        internal var width: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        internal var height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        internal var startX: Int = 0
        internal var startY: Int = 0
        internal var gravity: Int = Gravity.TOP or Gravity.START
        internal var animDuration : Long = 300L//默认300ms
        internal var tag :String = "default_float_window_tag"
        internal var interpolator: TimeInterpolator? = null
        internal var dragConfig: FloatWindowMoveConfig?=null
        internal var moveCallback:((Int,Int,Int,Int)->Unit)?=null
        internal var controllerView: BaseFloatControllerView?=null
        internal var marginX: Int = 0
        internal var marginY: Int = 0
        internal var slideDistance:Int=0
        internal var screenWidth: Int = 0
        internal var screenHeight:Int = 0
    }

    /**
     * The builder holds a Context, so keeping it in this object trips the static field leak lint
     * check, which is suppressed here.
     */
    @SuppressLint("StaticFieldLeak")
    var builder : FloatWindowBuilder? = null

    /**
     * The windows by tag; null until the first window is added.
     */
    var controllers : HashMap<String, FloatWindowController>? = null
}
