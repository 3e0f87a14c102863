/*
 * Passes calls through to AdPrefs, always handing it the application context rather than the
 * caller's context.
 */
package com.duapps.ad.core.util;

import android.content.Context;

import com.duapps.ad.base.AdPrefs;

public class AdBaseProxy {

    public static boolean isEnabled(Context context) {
        return AdPrefs.isEnabled(context.getApplicationContext());
    }

    public static void initialize(Context context){
        AdPrefs.initialize(context.getApplicationContext());
    }
}
