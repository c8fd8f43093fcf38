// Stand-in for the companion app's data client SDK (not served). The companion's data service is
// not part of this build, so no token is ever ready.
package vdm.client.api;

import android.content.Context;

public class VdmHelper {
    public VdmHelper(Context context) {
    }

    /** The companion's data token, or null when it has none ready. */
    public String token(String key, boolean start) throws VdmException {
        return null;
    }
}
