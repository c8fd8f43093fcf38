package app.host

/** The remote config, by section and key. */
interface ISPService {
    fun getRemoteConfig(section: String, key: String): IConfigReader
}
