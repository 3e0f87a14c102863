/*
 * Stands in for the DU ad SDK (com.duapps.ad): result of a DuNativeAdsManager load.
 */
package com.duapps.ad.list;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;

import java.util.List;

public interface AdListArrivalListener {
    void onAdLoaded(List<NativeAd> list);

    void onAdError(AdError adError);
}
