/*
 * Stands in for the DU ad SDK (com.duapps.ad): one ad source of a slot, loaded by
 * DuNativeAdsManager, which waits up to the source's timeout (ms) for its ads.
 */
package com.duapps.ad.entity.strategy;

import android.content.Context;

import com.duapps.ad.DuAdDataCallBack;

public abstract class BaseAdStrategy {
    protected Context context;
    protected int adSlot;
    protected long timeout;
    protected volatile boolean loading;
    protected volatile boolean requested;
    protected volatile boolean loadFailed;
    protected DuAdDataCallBack callback;
    /** 1 Facebook, 2 DU ad server. */
    protected int strategyType;

    public BaseAdStrategy(Context context, int slot, long timeout) {
        this.context = context;
        this.adSlot = slot;
        this.timeout = timeout;
    }

    /** Subclasses start their request here. */
    public void load(boolean autoCallback) {
    }

    public boolean isLoading() {
        return loading;
    }

    public long getTimeout() {
        return timeout;
    }

    public abstract int getCachedCount();

    public abstract void clear();

    /** The cached ads (a List of NativeAd), handed out once. */
    public abstract Object getAds();
}
