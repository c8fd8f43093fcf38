/*
 * Receives string selections, optionally with a nullable state, plus single removals and a full
 * reset.
 */
package app.nav.callback

interface ActionCallback {

    fun select(select: String)

    fun selectWithState(select: String,state: String?)

    fun remove(select: String)

    fun reset()
}
