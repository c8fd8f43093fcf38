package app.common.util

/** Text helpers for request parameters. */
object StringUtil {

    /** A device value as a parameter: never null, without surrounding blanks. */
    @JvmStatic
    fun normalize(value: String?): String = value?.trim() ?: ""

    @JvmStatic
    fun toSafeString(value: String?): String = normalize(value)

    @JvmStatic
    fun isEmpty(value: CharSequence?): Boolean = value.isNullOrEmpty()
}
