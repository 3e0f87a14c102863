/*
 * Stands in for the DU ad SDK (com.duapps.ad): one event about a DU ad.
 */
package com.duapps.ad.stats;

import com.duapps.ad.nativecache.AdItem;

public class AdEvent {
    final AdItem item;
    boolean prefetch;

    public AdEvent(AdItem item) {
        this.item = item;
    }

    public void setPrefetch(boolean prefetch) {
        this.prefetch = prefetch;
    }
}
