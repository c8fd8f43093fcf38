/*
 * Receives the decoder core, favorite state and loop mode, singly or all together.
 */
package player.presenter

interface SettingsListener {
    fun onCurrentCore(core: Int)
    fun onFavoriteStateChange(favorite: Boolean)
    fun onLoopModeChange(loopMode: Int)
    fun onUpdateSettingInfo(favorite: Boolean, loopMode: Int, showSubtitle: Boolean, showCast: Boolean)
}
