/*
 * Keeps the first and second extra constructor arguments, if given, as firstArg and secondArg; any
 * missing one stays null.
 */
package app.player.core

class EventData (
    eventName: String,
    vararg obj: Any
) {
    var firstArg: Any? = null
    var secondArg: Any? = null

    init {
        if (obj.isNotEmpty()) {
            firstArg = obj[0]
            if(obj.size > 1){
                secondArg = obj[1]
            }
        }
    }


}
