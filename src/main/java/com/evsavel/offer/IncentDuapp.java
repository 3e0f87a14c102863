/*
 * Guards a single DuNativeAdsManager so that only one load runs at a time, and forwards its result
 * to a simple listener.
 */
package com.evsavel.offer;

import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.list.DuNativeAdsManager;

import java.util.List;

public class IncentDuapp {
    /**
     * Set when a load starts and cleared by either SDK callback.
     */
    private boolean inLoading;
    private DuNativeAdsManager duNativeAdsManager;

    public IncentDuapp(Context context, int pid, int cacheSize) {
        duNativeAdsManager = new DuNativeAdsManager(context, pid, cacheSize);
    }

    public void load(final IncentDuappListener listener) {
        // A call made while a load is in flight returns at once without registering its listener,
        // so only the first caller hears the result.
        if (inLoading) {
            return;
        }
        inLoading = true;
        duNativeAdsManager.setListener(new AdListArrivalListener() {
            @Override
            public void onAdLoaded(List<NativeAd> list) {
                inLoading = false;
                // Null listeners are allowed; the loading flag is still cleared.
                if (listener != null) {
                    listener.onAdLoaded(list);
                }
            }

            @Override
            public void onAdError(AdError adError) {
                inLoading = false;
                if (listener != null) {
                    listener.onAdError();
                }
            }
        });
        duNativeAdsManager.load();
    }

    public interface IncentDuappListener {
        void onAdLoaded(List<NativeAd> nativeAds);

        void onAdError();
    }
}
