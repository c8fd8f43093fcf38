/*
 * Callable wrapper that runs the action only when it is non-null.
 */
package video.notification.action

class OptionalAction(private val action:(()->Unit)?) :()->Unit {
    override fun invoke() {
        action?.invoke()
    }
}
