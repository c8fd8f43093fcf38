/*
 * Callback contract for reporting that a boolean value under a string key changed.
 */
package e.a.a.a.a.c.callback

interface ChangeListener {
    fun onValueChanged(key: String, value: Boolean)
}
