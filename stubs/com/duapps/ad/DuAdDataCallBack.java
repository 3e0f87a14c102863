/*
 * Stands in for the DU ad SDK (com.duapps.ad): events of one native ad.
 */
package com.duapps.ad;

import com.duapps.ad.entity.strategy.NativeAd;

public interface DuAdDataCallBack {
    void onAdLoaded(NativeAd nativeAd);

    void onAdError(AdError adError);

    void onAdClick();
}
