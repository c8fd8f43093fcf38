/*
 * Polls the Kochava tracker for its current attribution JSON, stores it as the referrer and parses
 * it. This works alongside the update listener as a delayed second source.
 */
package app.attribution;

import com.kochava.base.Tracker;

public class RefreshTask implements Runnable {

    public final KochavaAttribution attribution;

    public RefreshTask(KochavaAttribution attribution) {
        this.attribution = attribution;
    }

    @Override
    public void run() {
        String attributionJson = Tracker.getAttribution();
        attribution.referrer = attributionJson;
        attribution.parseAttribution();
    }
}
