package app.floatwindow.move

/** Hears the float window's life: shown, dismissed and its snap animations. */
interface FloatWindowMoveConfig {
    fun onShow() {}
    fun onDismiss() {}
    fun onAnimStart() {}
    fun onAnimEnd() {}
}
