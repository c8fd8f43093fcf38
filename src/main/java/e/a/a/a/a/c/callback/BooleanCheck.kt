/*
 * Declares a single read-only flag that implementers expose as enabled or not.
 */
package e.a.a.a.a.c.callback

interface BooleanCheck {
    val isEnabled : Boolean
}
