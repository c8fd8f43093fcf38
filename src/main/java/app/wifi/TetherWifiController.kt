/*
 * Overrides hotspot toggling with the same cancelHotspot call as the base controller.
 */
package app.wifi

open class TetherWifiController : WriteSettingsWifiController() {
  override fun setHotspotEnabled(enable: Boolean) {
    settingsManager.cancelHotspot(enable)
  }
}
