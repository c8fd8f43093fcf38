package app.settings

/**
 * The player's local media settings. sync() hands them to the local decrypt server that serves
 * encrypted files on Android before 6 (buildDecryptUrl); that server is not part of this build, so
 * there is nothing to hand on.
 */
class SettingsManager private constructor() {
    fun sync() {}

    companion object {
        private val INSTANCE = SettingsManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
