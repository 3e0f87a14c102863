/*
 * Stands in for the DU ad SDK (com.duapps.ad): a slot's cache of single ads.
 */
package com.duapps.ad.entity.strategy;

import android.content.Context;

import com.duapps.ad.DuAdDataCallBack;

public abstract class BaseAdCache {
    protected Context context;
    protected int slotId;
    protected long expireTs;
    protected volatile boolean loading;
    protected volatile boolean requested;
    protected volatile boolean failed;
    protected volatile boolean destroyed;
    protected DuAdDataCallBack listener;

    public BaseAdCache(Context context, int slotId, long expireTs) {
        this.context = context;
        this.slotId = slotId;
        this.expireTs = expireTs;
    }

    public void setListener(DuAdDataCallBack listener) {
        this.listener = listener;
    }

    /** A new refresh forgets the last failure. */
    public void refresh(boolean fromCache) {
        failed = false;
    }

    public abstract Object getAd();

    public abstract int getAdCount();

    public abstract int countValid();

    public abstract void clear();
}
