/*
 * Stands in for the DU ad SDK (com.duapps.ad): impressions, clicks and cache refreshes of the ads,
 * kept in AdStats.records.
 */
package com.duapps.ad.stats;

import android.content.Context;

public class AdEventStats {

    public static void logImpression(Context context, int sid) {
        AdStats.record("impression", sid);
    }

    public static void reportImpression(Context context, int position) {
        AdStats.record("impression", position);
    }

    public static void logClick(Context context, int sid) {
        AdStats.record("click", sid);
    }

    public static void logCacheRefresh(Context context, int sid, String placementId) {
        AdStats.record("cacheRefresh", sid, placementId);
    }
}
