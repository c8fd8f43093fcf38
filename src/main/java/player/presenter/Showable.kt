/*
 * Lets a view report whether it is shown, and be shown or hidden.
 */
package player.presenter

interface Showable {
    fun isShowing(): Boolean
    fun show()
    fun hide()
}
