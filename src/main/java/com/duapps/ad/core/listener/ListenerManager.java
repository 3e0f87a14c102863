/*
 * Keeps one process-wide registry of Listener objects, created lazily on the first getInstance
 * call; addListener adds each distinct listener once, with the list guarded by its own lock.
 */
package com.duapps.ad.core.listener;

import android.content.Context;

import java.util.ArrayList;

/**
 * 管理对象，遵守单例
 */
public class ListenerManager {
    /**
     * Volatile so the double-checked lazy creation below hands other threads a fully built object.
     */
    private static volatile ListenerManager instance;
    private ArrayList<Listener> listeners = new ArrayList<>();
    private ListenerManager(Context appContext) {
    }


    /**
     * 得到唯一实例
     */
    public static ListenerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ListenerManager.class) {
                if (instance == null) {
                    instance = new ListenerManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }



    /**
     * add listener if not yet registered
     */
    public final void addListener(Listener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

}
