/*
 * Stands in for the DU ad SDK (com.duapps.ad): keeps one loaded page (WebPageLoader, impression
 * HTML) per shown DU ad.
 */
package com.duapps.ad.nativecache;

import android.content.Context;

import com.duapps.ad.core.util.MainThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdCacheManager {

    private static AdCacheManager instance;
    private final Context context;
    private final Map<Long, WebViewHolder> pages = new HashMap<>();

    private AdCacheManager(Context context) {
        this.context = context;
    }

    public static synchronized AdCacheManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AdCacheManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Loads the ad's page unless it is loaded already. */
    public void prefetch(AdItem item) {
        synchronized (pages) {
            if (pages.containsKey(item.adId)) {
                return;
            }
        }
        refresh(item);
    }

    /** Loads the ad's page again, on the main thread. */
    public void refresh(final AdItem item) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                WebViewHolder holder = new WebViewHolder(context);
                synchronized (pages) {
                    pages.put(item.adId, holder);
                }
                new WebPageLoader(context, holder, item, AdActionType.Impression, null).run();
            }
        });
    }

    public void removeAds(List<AdItem> ads) {
        synchronized (pages) {
            for (AdItem ad : ads) {
                pages.remove(ad.adId);
            }
        }
    }
}
