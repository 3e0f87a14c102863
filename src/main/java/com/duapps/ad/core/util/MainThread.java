/*
 * Runs work on the main thread through one Handler bound to the main Looper and built at class
 * load, so post and postDelayed can be called from any thread; delays are milliseconds.
 */
package com.duapps.ad.core.util;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    private static Handler mainHandler = null;
    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static boolean isMainThread(){
        Looper myLooper = Looper.myLooper();
        return Looper.getMainLooper().equals(myLooper);
    }

    public static void post(Runnable runnable){
        mainHandler.post(runnable);
    }
    
    public static void postDelayed(Runnable runnable, int delayed){
        mainHandler.postDelayed(runnable, delayed);
    }

}
