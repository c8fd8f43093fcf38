/*
 * Mutable per-placement state: the loader, an in-flight flag and the load start time.
 */
package app.ad.interstitial.model

import app.ad.core.AdLoader

class PlacementState {
    var loader: AdLoader? = null
    var loading = false
    var loadStartTime: Long = 0
}
