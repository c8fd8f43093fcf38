/*
 * Holds the sixteen lowercase hexadecimal digits, indexed by nibble value.
 */
package app.player.media.util

object HexUtils {
    @JvmField
    val hexDigits = "0123456789abcdef".toCharArray()
}
