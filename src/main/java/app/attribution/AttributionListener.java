/*
 * Receives attribution updates from the Kochava tracker. It stores the raw string as the referrer
 * of the shared KochavaAttribution and then schedules that object's parsing through TaskRunner.
 */
package app.attribution;

import com.kochava.base.AttributionUpdateListener;

import app.main.shared.library.base.util.thread.TaskRunner;

public class AttributionListener implements AttributionUpdateListener {

    public final KochavaAttribution attribution;

    public AttributionListener(KochavaAttribution attribution) {
        this.attribution = attribution;
    }

    @Override
    public void onAttributionUpdated(String s) {
        attribution.referrer = s;
        TaskRunner.schedule(2, () -> attribution.parseAttribution());
    }
}
