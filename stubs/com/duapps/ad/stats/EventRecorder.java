/*
 * Stands in for the DU ad SDK (com.duapps.ad): records ad events in AdStats.records.
 */
package com.duapps.ad.stats;

import android.content.Context;

public class EventRecorder {

    public EventRecorder(Context context) {
    }

    public void record(AdEvent event, String requestId) {
        AdStats.record(event.prefetch ? "prefetch" : "event", event.item.adId, requestId);
    }
}
