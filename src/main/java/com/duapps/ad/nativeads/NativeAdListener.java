package com.duapps.ad.nativeads;

/**
 * Receives the AdMob events that AdMobNativeAd forwards.
 */
public interface NativeAdListener {
    void onAdClosed();

    /**
     * code is the AdMob error code, passed through unchanged.
     */
    void onAdFailedToLoad(int code);

    void onAdLeftApplication();

    void onAdOpened();

    void onAdLoaded();

}
