/*
 * Holds one PlatformEntry, built once on the first getInstance call and shared by all later
 * callers.
 */
package app.player.defaults

import app.player.model.PlatformEntry

/** The share target that is always offered. */
class DefaultPlatformEntries private constructor() {

    @JvmField
    val defaultEntry = PlatformEntry()

    companion object {
        private val singleton by lazy { DefaultPlatformEntries() }

        @JvmStatic
        fun getInstance(): DefaultPlatformEntries = singleton
    }
}
