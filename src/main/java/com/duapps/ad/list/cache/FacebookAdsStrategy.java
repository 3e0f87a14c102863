/*
 * Fills a list of Facebook native ads for one slot through one lazily created NativeAdsManager and
 * hands them out through collectAds. load creates the manager and listener on first use with
 * network, then calls loadAds only when nothing is in flight and no valid ad is cached.
 * adsListener wraps the results, copies as many as fit into adList and resets loading. A daily
 * refresh mark in AdPrefs is moved forward when ads arrive. adList is a synchronized list, and
 * compound operations also lock on it.
 */
package com.duapps.ad.list.cache;

import android.content.Context;
import android.os.SystemClock;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.base.AdConfigProvider;
import com.duapps.ad.base.AdPrefs;
import com.duapps.ad.core.util.CommonUtils2;
import com.duapps.ad.entity.strategy.BaseAdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.AdEventStats;
import com.duapps.ad.stats.AdStats;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FacebookAdsStrategy extends BaseAdStrategy {

    /**
     * Kept within 1..10; also passed to NativeAdsManager as the number of ads to request.
     */
    private int maxCount;
    private String placementId;
    private long loadStartTime;
    NativeAdsManager adsManager;
    private int loadCount;
    private List<NativeAd> adList;

    public FacebookAdsStrategy(Context context, int slot, long timeout, int maxCount, DuAdDataCallBack callback) {
        super(context, slot, timeout);
        adList = Collections.synchronizedList(new ArrayList<NativeAd>());
        this.callback = callback;
        setMaxCount(maxCount);
        AdConfigProvider provider = AdConfigProvider.getInstance(this.context);
        // May be null; onAdsLoaded then skips the refresh bookkeeping.
        placementId = provider.getPlacementId(slot);
        strategyType = 1;
    }

    public FacebookAdsStrategy(Context context, int slot, long timeout, int maxCount) {
        this(context, slot, timeout, maxCount, null);
    }

    private void setMaxCount(int maxCount) {
        // Out-of-range values fall back to 10, for example -1 or 20 becomes 10.
        if (maxCount <= 10 && maxCount > 0) {
            this.maxCount = maxCount;
        } else {
            this.maxCount = 10;
        }
    }

    @Override
    public void load(boolean autoCallback) {
        super.load(autoCallback);
        if (CommonUtils2.isNetworkConnected(context)) {
            // The manager is created once and reused, so the placementId and maxCount it gets at
            // the first load stay fixed.
            if (adsManager == null) {
                adsManager = new NativeAdsManager(context, placementId, maxCount);
                adsManager.setListener(adsListener);
            }
            // getCachedCount counts only valid ads, so a list holding only expired ads still
            // allows a new request.
            if (!loading && getCachedCount() <= 0) {
                loadCount = loadCount + 1;
                loadFailed = false;
                loadStartTime = SystemClock.elapsedRealtime();
                adsManager.loadAds();
                loading = true;
                requested = true;
            }
        }
    }


    private NativeAdsManager.Listener adsListener = new NativeAdsManager.Listener() {

        @Override
        public void onAdsLoaded() {
            /*
            facebook的广告加载特殊处理
             */
            int lastRefresh = AdPrefs.getLastRefreshTime(context);
            Lock locker = new ReentrantLock();
            try {
                locker.lock();
                int now = (int) (System.currentTimeMillis() / 1000);
                // Logs a refresh only once the current time in seconds passes the stored mark,
                // then moves the mark a day ahead: now 1000 stores 87400, so loads within the next
                // day do not log again.
                if (placementId != null && now > lastRefresh) {
                    AdEventStats.logCacheRefresh(context, adSlot, placementId);
                    int nextRefreshTime = now + 3600 * 24;
                    AdPrefs.setLastRefreshTime(context, nextRefreshTime);
                }
            } finally {
                locker.unlock();
            }
            long loadTime = System.currentTimeMillis();
            int count = adsManager.getUniqueNativeAdCount();
            // Taken before wrapping; when it is zero or less, no ad is added.
            int left = maxCount - getCachedCount();
            // FacebookCachedAd compares by title, so ads with the same title collapse to one
            // entry; HashSet order is unspecified, so which ads fill the free room is arbitrary.
            HashSet<NativeAd> adSet = new HashSet<NativeAd>(count);
            for (int i = 0; i < count; i++) {
                com.facebook.ads.NativeAd ad = adsManager.nextNativeAd();
                // All ads of one batch share the same loadTime, so they expire together.
                FacebookCachedAd cachedAd = new FacebookCachedAd(ad, context, adSlot, loadTime);
                adSet.add(cachedAd);
            }
            synchronized (adList) {
                int added = 0;
                Iterator<NativeAd> itor = adSet.iterator();
                NativeAd item;
                while (itor.hasNext() && added < left) {
                    item = itor.next();
                    if (item == null) {
                        itor.remove();
                        continue;
                    }
                    adList.add(item);
                    added++;
                }
            }

            // Logs 200 as the success code with the milliseconds since loadAds was called.
            AdStats.logLoadResult(context, adSlot, 200, SystemClock.elapsedRealtime() - loadStartTime);
            loading = false;
        }

        @Override
        public void onAdError(AdError adError) {
            loadFailed = true;
            loading = false;
            AdStats.logLoadResult(context, adSlot, adError.getErrorCode(), SystemClock.elapsedRealtime() - loadStartTime);
        }

    };


    @Override
    public int getCachedCount() {
        synchronized (adList) {
            int count = 0;
            // Null entries are removed while counting; expired ads stay in the list and are only
            // skipped in the count.
            if (adList != null && adList.size() > 0) {
                Iterator<NativeAd> itor = adList.iterator();
                NativeAd item;
                while (itor.hasNext()) {
                    item = itor.next();
                    if (item == null) {
                        itor.remove();
                        continue;
                    }
                    if (item.isValid()) {
                        count++;
                    }
                }
            }
            return count;
        }
    }

    public List<NativeAd> collectAds() {
        List<NativeAd> resultAds = new ArrayList<NativeAd>();
        synchronized (adList) {
            Iterator<NativeAd> itor = adList.iterator();
            NativeAd item;
            while (itor.hasNext()) {
                item = itor.next();
                if (item == null) {
                    itor.remove();
                    continue;
                }
                // Expired ads are dropped, and the clear below empties the list, so each valid ad
                // is handed out once.
                if (item.isValid()) {
                    resultAds.add(item);
                } else {
                    itor.remove();
                }
            }
            adList.clear();
        }
        AdStats.logFbCollect(context, resultAds.size() == 0 ? "FAIL" : "OK", adSlot);
        return resultAds;
    }

    @Override
    public void clear() {
        synchronized (adList) {
            adList.clear();
        }
    }

    @Override
    public Object getAds() {
        // Delegates to collectAds, so reading the ads also empties the list.
        return collectAds();
    }


}
