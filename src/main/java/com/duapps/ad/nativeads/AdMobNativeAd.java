package com.duapps.ad.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.DuClickCallback;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.stats.AdEventStats;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;
import java.util.UUID;

/**
 * Adapts one AdMob native ad (app install or content) to NativeAd, and as its AdListener forwards
 * the load and lifecycle events to the listener.
 */
public class AdMobNativeAd extends AdListener implements NativeAd {
    private int position;
    private AdMobAdData adData;
    private long loadTime;
    private Context appContext;
    private DuAdDataCallBack dataCallBack;
    private NativeAdListener listener;

    public AdMobNativeAd(Context context, int position) {
        // The application context is kept so this ad object does not hold on to an Activity.
        this.appContext = context.getApplicationContext();
        this.position = position;
    }

    public void setAdData(AdMobAdData adData) {
        this.adData = adData;
        // Starts the validity window checked by isValid().
        this.loadTime = System.currentTimeMillis();
    }

    private boolean hasAdData() {
        return adData != null;
    }

    @Override
    public boolean isValid() {
        // Before setAdData() loadTime is 0, so the delta far exceeds an hour and the ad is
        // invalid; a clock moved backwards gives a delta <= 0, also invalid.
        long delta = System.currentTimeMillis() - this.loadTime;
        // An ad stays valid for one hour after it was set
        return delta > 0 && delta < 3600000L;
    }

    @Override
    public void registerViewForInteraction(View view) {
        trackView(view);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> list) {
        // The extra views are ignored; only the root view is bound.
        trackView(view);
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public String getId() {
        // A fresh random UUID on every call, so the id is not stable across calls.
        return !hasAdData() ? null : UUID.randomUUID().toString();
    }

    @Override
    public String getAdCoverImageUrl() {
        return !hasAdData() ? null : adData.getCoverImageUrl();
    }

    @Override
    public String getAdIconUrl() {
        return !hasAdData() ? null : adData.getIconUrl();
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public String getAdCallToAction() {
        return !hasAdData() ? null : adData.getCallToAction();
    }

    @Override
    public String getAdBody() {
        return !hasAdData() ? null : adData.getBody();
    }

    @Override
    public String getAdTitle() {
        return !hasAdData() ? null : adData.getTitle();
    }

    @Override
    public float getAdStarRating() {
        // 0 without data; AdMobAdData supplies its own 4.5 fallback otherwise.
        return !hasAdData() ? 0 : adData.getStarRating();
    }

    @Override
    public int getAdChannelType() {
        // 4: app install ad, 5: content ad
        return !hasAdData() ? -1 : adData.hasAppInstallAd() ? 4 : 5;
    }

    @Override
    public void setProcessClickUrlCallback(DuClickCallback duClickCallback) {

    }

    @Override
    public Object getRealData() {
        return this.adData;
    }

    /**
     * A null view reports nothing. Otherwise an impression is reported even when no ad could be
     * bound.
     */
    private void trackView(View view) {
        if (view == null) {
            return;
        }
        if (hasAdData() && (adData.appInstallAd != null || adData.contentAd != null)) {
            bindNativeAdToView(view, adData);
        }
        AdEventStats.reportImpression(appContext, this.position);
    }

    /**
     * Follows only the first child of each ViewGroup. An empty group yields a null child, which
     * matches no branch and ends the search.
     */
    private void bindNativeAdToView(View view, AdMobAdData adData) {
        if (view instanceof NativeAppInstallAdView) {
            ((NativeAppInstallAdView) view).setNativeAd(adData.appInstallAd);
        } else if (view instanceof NativeContentAdView) {
            ((NativeContentAdView) view).setNativeAd(adData.contentAd);
        } else if (view instanceof ViewGroup) {
            bindNativeAdToView(((ViewGroup) view).getChildAt(0), adData);
        }
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public DuVideoController getVideoController() {
        return null;
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
    }

    @Override
    public String getSourceType() {
        return "admob";
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (listener != null) {
            listener.onAdFailedToLoad(errorCode);
        }
    }

    @Override
    public void onAdLeftApplication() {
        if (listener != null) {
            listener.onAdLeftApplication();
        }
    }

    @Override
    public void onAdOpened() {
        // Opening the ad counts as a click for the data callback, which is told before the
        // listener.
        if (dataCallBack != null) {
            dataCallBack.onAdClick();
        }
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    @Override
    public void onAdLoaded() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public String getAdSource() {
        return "admob";
    }

    @Override
    public int getInctRank() {
        return -1;
    }


}
