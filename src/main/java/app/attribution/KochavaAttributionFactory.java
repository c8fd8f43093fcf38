/*
 * Creates a KochavaAttribution for the attribution framework and passes the given key through as
 * the tracker's app GUID.
 */
package app.attribution;

import app.core.module.feature.install.api.AttributionSource;

public class KochavaAttributionFactory implements AttributionSource.AttributionCreator {
    @Override
    public AttributionSource createAttribution(String key) {
        return new KochavaAttribution(key);
    }
}
