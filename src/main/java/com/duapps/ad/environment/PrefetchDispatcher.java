/*
 * Triggers ad loads for configured slots through a process-wide singleton. start compares a stored
 * prefetch interval with the last prefetch time; when the interval has run out and the network is
 * up, it loads one ad for the first configured slot id with a listener that discards the result.
 * loadAd picks a slot from configuration or the stored default. Its listener records a prefetch
 * event for each qualifying ad and calls the caller's Callback2. The placement string lives in a
 * shared field, so the most recent start or loadAd call sets the placement used by later
 * prefetches.
 */
package com.duapps.ad.environment;

import android.content.Context;

import com.duapps.ad.base.AdConfigProvider;
import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.base.AdLoader;
import com.duapps.ad.base.AdPrefs;
import com.duapps.ad.core.util.CommonUtils2;
import com.duapps.ad.nativecache.AdItem;
import com.duapps.ad.nativecache.AdResponse;
import com.duapps.ad.stats.AdEvent;
import com.duapps.ad.stats.EventRecorder;

import java.util.Set;

public class PrefetchDispatcher {

    /**
     * Set once under the class lock in getInstance; volatile so the double-checked lazy
     * initialisation publishes a fully constructed object to other threads.
     */
    private static volatile PrefetchDispatcher instance = null;
    private Context context;
    private String placement;
    private NoopListener emptyListener = new NoopListener();

    private EventRecorder statsReporter;

    private PrefetchDispatcher(Context context) {
        this.context = context;
        statsReporter = new EventRecorder(context);
    }

    public static PrefetchDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefetchDispatcher.class) {
                if (instance == null) {
                    // The application context is stored instead of the caller's, so this
                    // long-lived singleton does not keep a short-lived context reachable.
                    instance = new PrefetchDispatcher(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void start(String placement) {
        this.placement = placement;
        long lastTime;
        long interval = AdPrefs.getPrefetchInterval(context);
        // An interval of zero turns prefetching off for this call.
        if (interval != 0L) {
            lastTime = AdPrefs.getLastPrefetchTime(context);
            // A result of -1 means the clock is now before the stored time, so the stored time is
            // reset instead of prefetching. Any positive remainder means the interval has not
            // passed yet, and nothing happens.
            long remaining = computeRemaining(lastTime, interval);
            if (remaining == -1) {
                AdPrefs.resetPrefetchTime(context);
            } else if (remaining == 0) {
                prefetchFirst();
            }
        }
    }

    /**
     * Returns -1 if lastTime lies in the future, the milliseconds left if at most interval has
     * passed, and 0 otherwise. Example: interval 60000 and delta 45000 give 15000, while delta
     * 70000 gives 0. A delta exactly equal to interval also gives 0.
     */
    private long computeRemaining(long lastTime, long interval) {
        long remaining = 0;
        long current = System.currentTimeMillis();
        long delta = current - lastTime;
        if (delta < 0L) {
            remaining = -1;
        } else if (delta <= interval) {
            remaining = interval - delta;
        }
        return remaining;
    }

    private void prefetchFirst() {
        if (CommonUtils2.isNetworkConnected(context)) {
            // The reset happens only when connected, so an offline check leaves the interval
            // expired and the next start call tries again.
            AdPrefs.resetPrefetchTime(context);
            AdConfigProvider configProvider = AdConfigProvider.getInstance(context);
            Set<Integer> sids = configProvider.getSlotIds();
            // Only the first id the set yields is loaded, since the loop exits after one
            // iteration. An empty set loads nothing.
            for (Integer sid : sids) {
                AdLoader.getInstance(context).loadSlot(sid, 1, emptyListener, placement);
                break;
            }
        }
    }

    /**
     * fromSlotIds selects the first configured slot; otherwise the stored default slot is used. A
     * 0 from either path falls back to -19999.
     */
    public void loadAd(boolean fromSlotIds, String placement, Callback2 callback) {
        int slotId = 0;
        this.placement = placement;
        if (fromSlotIds) {
            AdConfigProvider configProvider = AdConfigProvider.getInstance(context);
            Set<Integer> sids = configProvider.getSlotIds();
            for (Integer sid : sids) {
                slotId = sid;
                break;
            }
        } else {
            slotId = AdPrefs.getDefaultSlotId(context);
        }
        if (slotId == 0) {
            // No slot id known, use the fallback id
            slotId = -19999;
        }

        // Requests one ad. The listener created here wraps this call's callback only, unlike the
        // shared emptyListener.
        AdLoader.getInstance(context).loadSlot(slotId, 1, new ResultListener(callback), this.placement);
    }

    private class ResultListener implements AdLoadCallback<AdResponse> {

        private Callback2 callback;

        public ResultListener(Callback2 callback) {
            this.callback = callback;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(int code, AdResponse result) {
            // Only ads with a click URL and status 1 are recorded as prefetch events. onFinished
            // runs once per such ad, so it can fire several times or not at all for one load.
            if (result != null && result.ads != null) {
                int size = result.ads.size();
                if (size > 0) {
                    for (int i = 0; i < size; ++i) {
                        AdItem adItem = result.ads.get(i);
                        if (adItem.clickUrl != null && adItem.status == 1) {
                            AdEvent adEvent = new AdEvent(adItem);
                            adEvent.setPrefetch(true);
                            statsReporter.record(adEvent, adItem.requestId);
                            if (callback != null) {
                                callback.onFinished();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onFailed(int code, String reason) {

        }
    }

    public static interface Callback2 {

        void onFinished();
    }

    /**
     * Used by prefetchFirst, where the load is wanted only for its side effects and the result is
     * discarded.
     */
    private class NoopListener implements AdLoadCallback<AdResponse> {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(int code, AdResponse result) {

        }

        @Override
        public void onFailed(int code, String reason) {

        }
    }
}
