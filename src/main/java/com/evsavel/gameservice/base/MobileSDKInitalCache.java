package com.evsavel.gameservice.base;

import android.content.Context;

/**
 * Process-wide values the services and helpers read: the application context, the app's version
 * name and the game server's base URL. Set once by the application's onCreate.
 */
public class MobileSDKInitalCache {

    private static final MobileSDKInitalCache instance = new MobileSDKInitalCache();

    private Context mCtx;
    private String mVersionName;
    private String mServerAddress;

    public static MobileSDKInitalCache getInstance() {
        return instance;
    }

    private MobileSDKInitalCache() {
    }

    public void init(Context context, String versionName, String serverAddress) {
        mCtx = context.getApplicationContext();
        mVersionName = versionName;
        mServerAddress = serverAddress;
    }

    public Context getCtx() {
        return mCtx;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getServerAddress() {
        return mServerAddress;
    }
}
