/*
 * Keeps a small in-memory batch of ad items for one slot, fetched through AdLoader, and hands them
 * out as NativeAd wrappers. load starts a request only when the network is up, no request is in
 * flight and the batch is empty. loadCallback filters the response and fills pendingAds up to
 * maxCount. A local broadcast receiver drops pending items whose preparse result is not 1, and
 * collectAds empties the batch while asking AdCacheManager to remove items with status 2. Every
 * path locks on pendingAds; clear also unregisters the receiver, which load registers again.
 */
package com.duapps.ad.list.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.nativecache.AdCacheManager;
import com.duapps.ad.base.AdListFilter;
import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.base.AdLoader;
import com.duapps.ad.core.util.CommonUtils2;
import com.duapps.ad.nativecache.AdItem;
import com.duapps.ad.nativecache.AdResponse;
import com.duapps.ad.nativecache.NativeAdWrapper;
import com.duapps.ad.entity.strategy.BaseAdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.AdStats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CacheAdStrategy extends BaseAdStrategy  {
    /**
     * Upper bound on pending items, kept within 1..10 by setMaxCount.
     */
    private int maxCount;
    /**
     * Insertion-ordered, so collectAds returns ads in the order they were added; every read or
     * write locks on this map.
     */
    private LinkedHashMap<AdItem, NativeAd> pendingAds;

    public CacheAdStrategy(Context context, int slot, long timeout, int maxCount,DuAdDataCallBack callback) {
        super(context, slot, timeout);
        pendingAds = new LinkedHashMap<AdItem, NativeAd>();
        setMaxCount(maxCount);
        this.callback = callback;
        this.strategyType = 2;
        // Registering here lets preparse results prune items even before the first load call.
        registerResultReceiver();
    }
    public CacheAdStrategy(Context context, int slot, long timeout, int maxCount) {
       this(context,slot,timeout,maxCount,null);
    }

    private void setMaxCount(int maxCount) {
        // Out-of-range values fall back to 10: 0 or 15 becomes 10, while 7 stays 7.
        if (maxCount > 10 || maxCount <= 0) {
            this.maxCount = 10;
        } else {
            this.maxCount = maxCount;
        }
    }

    @Override
    public void load(boolean autoCallback) {
        super.load(autoCallback);

        // No network, a request in flight, or any pending item means nothing is requested, so a
        // refill only happens after collectAds or clear empties the map.
        if (CommonUtils2.isNetworkConnected(context) && !loading && getCachedCount() <= 0) {
            loadFailed = false;
            // clear unregisters the receiver, so it is registered again before each request.
            registerResultReceiver();
            AdLoader.getInstance(context).load(adSlot, 1, loadCallback, 10);
            // Stays true until loadCallback's onFailed or onSuccess resets it, which blocks
            // further requests meanwhile.
            loading = true;
            requested = true;
        }
    }

    /**
     * 过滤掉应用已安装的广告和无效广告
     */
    private List<AdItem> filterValidAds(List<AdItem> adList) {
        // Keeps items whose package is not installed and that report valid, in a new list; empty
        // input gives an empty list.
        List<AdItem> filterAds = new ArrayList<AdItem>();
        for (AdItem item : adList) {
            if (!(CommonUtils2.isPackageInstalled(context, item.packageName)) && item.isValid()) {
                filterAds.add(item);
            }
        }
        return filterAds;
    }

    @Override
    public int getCachedCount() {
        synchronized (pendingAds) {
            return pendingAds.size();
        }
    }

    public List<NativeAd> collectAds() {
        List<NativeAd> resultAds = new ArrayList<NativeAd>();
        synchronized (pendingAds) {
            List<AdItem> expiredAds = new ArrayList<AdItem>();
            AdItem key;
            NativeAd ad;
            for (Map.Entry<AdItem, NativeAd> mapEntry : pendingAds.entrySet()) {
                key = mapEntry.getKey();
                ad = mapEntry.getValue();
                // Items with status 2 are queued for removal from AdCacheManager but are still
                // returned when their wrapper is non-null.
                if (key != null && key.status == 2){
                    expiredAds.add(key);}
                if (ad != null) {
                    resultAds.add(ad);
                }
            }
            if (expiredAds.size() > 0) {
                AdCacheManager.getInstance(context).removeAds(expiredAds);
            }
            // Emptying the map hands each ad out once and lets the next load fetch again.
            pendingAds.clear();
        }
        AdStats.logCollect(context, resultAds.size() == 0 ? "FAIL" : "OK", adSlot);
        return resultAds;
    }

    /**
     * Also releases the preparse-result receiver, so the broadcast manager no longer holds this
     * strategy; the next request registers it again.
     */
    @Override
    public void clear() {
        synchronized (pendingAds) {
            pendingAds.clear();
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(resultReceiver);
    }

    @Override
    public Object getAds() {
        // Delegates to collectAds, so reading the ads also empties the batch.
        return collectAds();
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_notify_preparse_cache_result".equals(intent.getAction())) {
                /*
                获取到广告id，根据解析结果判断是否保存
                 */
                long adId = intent.getLongExtra("ad_id", -1);
                // Any type other than 1, including the default 0 when the extra is missing,
                // removes the matching items.
                int resultType = intent.getIntExtra("parse_result_type", 0);
                synchronized (pendingAds) {
                    if (pendingAds.size() > 0) {
                        // Removal goes through the iterator so the map can be changed while it is
                        // walked; every entry with the id is checked, not only the first.
                        Iterator<AdItem> itor = pendingAds.keySet().iterator();
                        AdItem item;
                        while (itor.hasNext()) {
                            item = itor.next();
                            if (item.adId == adId) {
                                if (1 != resultType) {
                                    itor.remove();
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    AdLoadCallback<AdResponse> loadCallback = new AdLoadCallback<AdResponse>() {

        @Override
        public void onFailed(final int errorCode, final String msg) {
            loadFailed = true;
            loading = false;
        }

        @Override
        public void onStart() {
            loading = true;
        }

        @Override
        public void onSuccess(int statusCode, AdResponse result) {
            // A non-200 status or a null result only clears loading; loadFailed is left as it was.
            if (statusCode == 200 && result != null) {
                List<AdItem> ads = filterValidAds(result.ads);
                List<AdItem> filterAds = AdListFilter.filter(context,ads);
                synchronized (pendingAds) {
                    // Nothing usable after both filters counts as a failed load.
                    if (filterAds.size() <= 0) {
                        AdStats.logCacheEmpty(context, adSlot);
                        loadFailed = true;
                        loading = false;
                        return;
                    }
                    int cachedCount = getCachedCount();
                    int left = maxCount - cachedCount;
                    // Example: maxCount 10, 3 pending, 12 filtered items gives left 7, so only the
                    // first 7 are tried. Null or invalid ones among them are skipped without
                    // replacement, and a key already present is overwritten, so fewer than 7 may
                    // be added. If left is zero or less, nothing is added.
                    int loadCount = filterAds.size() > left ? left : filterAds.size();
                    for (int index = 0; index < loadCount; index++) {
                        AdItem adItem = filterAds.get(index);
                        if (adItem == null || !adItem.isValid()) {
                            continue;
                        }
                        pendingAds.put(adItem, new NativeAdWrapper(context, adItem, null));
                    }
                }
                loading = false;
            } else {
                loading = false;
            }
        }

    };

    /**
     * This runs from the constructor and before each request. If registration throws, the error is
     * swallowed and preparse results never prune this cache.
     */
    private void registerResultReceiver() {
        try {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            // Dropped first, so a receiver that is still registered is not registered twice.
            lbm.unregisterReceiver(resultReceiver);
            lbm.registerReceiver(resultReceiver, new IntentFilter("action_notify_preparse_cache_result"));
        } catch (Exception e) {

        }
    }

}
