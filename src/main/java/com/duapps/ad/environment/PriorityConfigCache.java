/*
 * Caches one PriorityConfig per slot id in a process-wide singleton, loading a slot through
 * PriorityConfig.load the first time it is requested. Later requests for the same slot return the
 * cached object, whatever isAdmobOnly value they pass.
 */
package com.duapps.ad.environment;

import android.content.Context;
import android.util.SparseArray;

/**
 * 优先级配置的加载与缓存
 */
public class PriorityConfigCache {
    private static volatile PriorityConfigCache instance;
    private Context context;
    private SparseArray<PriorityConfig> cache = new SparseArray<>();

    private PriorityConfigCache(Context context) {
        // Stores the context as given; the first caller's context is then used for every load.
        this.context = context;
    }

    public static PriorityConfigCache getInstance(Context context) {
        if (instance == null) {
            synchronized (PriorityConfigCache.class) {
                if (instance == null) {
                    instance = new PriorityConfigCache(context);
                }
            }
        }
        return instance;
    }

    public PriorityConfig get(int slotId) {
        // Passes isAdmobOnly false, which matters only if the slot is not cached yet.
        return getOrLoad(slotId, false);
    }

    public PriorityConfig getOrLoad(int slotId, boolean isAdmobOnly) {
        synchronized (cache) {
            if (cache.indexOfKey(slotId) >= 0) {
                return cache.get(slotId);
            }
        }
        // The lock is released while loading, so two threads that miss the same slot can both load
        // it. The later put replaces the earlier object, and each caller returns the one it
        // loaded.
        PriorityConfig config = PriorityConfig.load(context, slotId, isAdmobOnly);
        synchronized (cache) {
            cache.put(slotId, config);
        }
        return config;
    }
}
