package app.host

/** One entry of the remote config. */
interface IConfigReader {
    fun getInt(key: String, defaultValue: Int): Int
    fun getDouble(key: String, defaultValue: Double): Double
    fun getString(key: String, defaultValue: String?): String?
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
}
