// Stand-in for the app-update SDK (an app-store service, not rebuilt): no update service is reachable,
// so a check never finds a newer version.
package sdk.update

import androidx.fragment.app.Fragment

object Update {
    /** True when an update was found and offered; here always false. */
    fun update(fragment: Fragment): Boolean = false
}
