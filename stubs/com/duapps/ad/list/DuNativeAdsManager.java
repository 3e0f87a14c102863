/*
 * Stands in for the DU ad SDK (com.duapps.ad): loads a slot's ads from its sources in the order of
 * the slot's priority config ("download": the DU ad server, "facebook": Facebook) and hands the
 * first source's ads that arrive within its wait time, in that order, to the listener (main
 * thread); onAdError when none has any.
 */
package com.duapps.ad.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.duapps.ad.AdError;
import com.duapps.ad.base.AdConfigProvider;
import com.duapps.ad.entity.strategy.BaseAdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.environment.PriorityConfig;
import com.duapps.ad.environment.PriorityConfigCache;
import com.duapps.ad.list.cache.CacheAdStrategy;
import com.duapps.ad.list.cache.FacebookAdsStrategy;

import java.util.ArrayList;
import java.util.List;

public class DuNativeAdsManager {
    private final List<BaseAdStrategy> strategies = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListArrivalListener listener;

    public DuNativeAdsManager(Context context, int pid, int cacheSize) {
        context = context.getApplicationContext();
        AdConfigProvider.getInstance(context).addSlot(pid);
        PriorityConfig config = PriorityConfigCache.getInstance(context).get(pid);
        for (String type : config.priorityList) {
            if ("download".equals(type)) {
                strategies.add(new CacheAdStrategy(context, pid, config.getWaitTime(type), cacheSize));
            } else if ("facebook".equals(type)) {
                strategies.add(new FacebookAdsStrategy(context, pid, config.getWaitTime(type), cacheSize));
            }
        }
    }

    public void setListener(AdListArrivalListener listener) {
        this.listener = listener;
    }

    public void load() {
        for (BaseAdStrategy strategy : strategies) {
            strategy.load(true);
        }
        handler.post(new Step(0));
    }

    /** Waits for source index until it stops loading or its wait time is over, then takes its ads, if any. */
    private class Step implements Runnable {
        private final int index;
        private final long end;

        Step(int index) {
            this.index = index;
            end = index < strategies.size() ? SystemClock.uptimeMillis() + strategies.get(index).getTimeout() : 0;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            if (index >= strategies.size()) {
                if (listener != null) {
                    listener.onAdError(AdError.NO_FILL);
                }
                return;
            }
            BaseAdStrategy strategy = strategies.get(index);
            boolean waiting = strategy.isLoading() && SystemClock.uptimeMillis() < end;
            if (!waiting && strategy.getCachedCount() > 0) {
                List<NativeAd> ads = (List<NativeAd>) strategy.getAds();
                if (!ads.isEmpty()) {
                    if (listener != null) {
                        listener.onAdLoaded(ads);
                    }
                    return;
                }
            }
            if (waiting) {
                handler.postDelayed(this, 50);
            } else {
                new Step(index + 1).run();
            }
        }
    }
}
