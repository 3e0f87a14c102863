/*
 * Starts native ad loads through NativeAdsMediator while allowing one pending load per platform
 * and placement id. It forwards successful loads, with the stored session id, to the listener
 * given by setOnAdsLoadListener. loadAds marks a pair busy with 1 before loading and the load
 * callbacks count it back to 0; while a pair is busy, further loadAds calls for it do nothing.
 * Failed loads only clear the busy mark and are not forwarded.
 */
package com.evsavel.adslibrary.translator;

import android.content.Context;

import com.evsavel.adslibrary.AdsPlatform;
import com.evsavel.adslibrary.categories.NativeAdsMediator;
import com.evsavel.adslibrary.categories.ReformedNativeAd;
import com.evsavel.common.util.LoggerUtils;

import java.util.HashMap;
import java.util.Map;

public class NativeAdsLoader implements ReformedNativeAd.AdsLoadListener {

    /**
     * Maps platform to placement id to the number of loads awaiting a callback; the code here only
     * sets 1 and decrements it to 0.
     */
    private final Map<AdsPlatform, Map<String, Integer>> sessionStateMap = new HashMap<>();
    private int sessionId;
    private INativeAdLoader mAdsLoadListener;

    /**
     * Synchronized with resetSessionState, so checking and setting the busy mark cannot interleave
     * with a callback clearing it; realLoadAds also runs under this lock.
     */
    public synchronized void loadAds(Context context, String placementId, String placementKey, AdsPlatform adsPlatform) {

        Map<String, Integer> placementIdStateMap = sessionStateMap.get(adsPlatform);
        if (placementIdStateMap == null) {
            placementIdStateMap = new HashMap<>();
            placementIdStateMap.put(placementId, 1);
            sessionStateMap.put(adsPlatform, placementIdStateMap);
            realLoadAds(context, placementId, placementKey, adsPlatform);
        } else {
            Integer restTaskCount = placementIdStateMap.get(placementId);
            if (restTaskCount == null || restTaskCount == 0) {
                placementIdStateMap.put(placementId, 1);
                realLoadAds(context, placementId, placementKey, adsPlatform);
            }
        }
    }

    private void realLoadAds(Context context, String placementId, String placementKey, AdsPlatform adsPlatform) {
        LoggerUtils.d("realLoadAds platform:" + adsPlatform + " placementId:" + placementId + " placementKey:" + placementKey);
        ReformedNativeAd reformedNativeAd = NativeAdsMediator.getInstance().createNativeAd(context, placementId, adsPlatform);
        if(reformedNativeAd != null){
            // Registering this loader lets onAdLoaded and onAdLoadFailed clear the busy mark. That
            // relies on the ad's getPlacementId matching the placementId used as the map key.
            reformedNativeAd.setPlacementKey(placementKey);
            reformedNativeAd.setOnAdsLoadListener(this);
            reformedNativeAd.loadNativeAd(placementId);
        } else {
            // No ad means no callback, so the pair is idle again at once.
            sessionStateMap.get(adsPlatform).put(placementId, 0);
        }
    }

    @Override
    public void onAdLoaded(ReformedNativeAd nativeAd) {
        LoggerUtils.d("onNativeAdLoaded platform:" + nativeAd.getAdsPlatform() + " placementId:" + nativeAd.getPlacementId());
        resetSessionState(nativeAd);
        if (mAdsLoadListener != null) {
            mAdsLoadListener.onAdLoaded(nativeAd, sessionId);
        }
    }

    @Override
    public void onAdLoadFailed(ReformedNativeAd nativeAd, String code) {
        LoggerUtils.e("onNativeAdLoadFailed platform:" + nativeAd.getAdsPlatform() + " placementId:" + nativeAd.getPlacementId() + " error:" + code);
        resetSessionState(nativeAd);
    }

    private synchronized void resetSessionState(ReformedNativeAd nativeAd) {
        final Map<String, Integer> sessionState = sessionStateMap.get(nativeAd.getAdsPlatform());
        if (sessionState != null) {
            final Integer restTaskCount = sessionState.get(nativeAd.getPlacementId());
            if (restTaskCount != null && restTaskCount > 0) {
                sessionState.put(nativeAd.getPlacementId(), restTaskCount - 1);
            }
        }
    }

    /**
     * The session id is handed back unchanged with each loaded ad; because onAdLoaded reads both
     * fields at callback time, replacing them also affects loads already in flight.
     */
    public void setOnAdsLoadListener(INativeAdLoader adsLoadListener, int sessionId) {
        this.mAdsLoadListener = adsLoadListener;
        this.sessionId = sessionId;
    }

}
