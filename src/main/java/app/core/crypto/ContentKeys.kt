package app.core.crypto

/**
 * The keys for encrypting outgoing ids, by key id. None ships with the app, so AppHelper.aesEncrypt
 * leaves values as they are.
 */
object ContentKeys {

    @JvmField
    val keys: Map<Char, String> = emptyMap()

    @JvmField
    val keyIds: CharArray = CharArray(0)

    @JvmStatic
    fun getKeyIndex(): Int = 0
}
