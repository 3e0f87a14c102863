/*
 * Defines the common shape of a native ad from any platform. Callers attach a load listener, a
 * click listener and a placement key, then call loadNativeAd. Each subclass reports the outcome
 * through the load listener and exposes the ad's title, description, images, call to action and
 * platform for display.
 */
package com.evsavel.adslibrary.categories;

import android.view.View;

import com.evsavel.adslibrary.AdsPlatform;

import java.util.List;

public abstract class ReformedNativeAd {

    static final String TAG = "ReformedNativeAd";

    AdsLoadListener adsLoadListener;

    AdClickListener adClickListener;

    String placementKey;

    String placementId;

    public void setOnAdsLoadListener(AdsLoadListener listener) {
        this.adsLoadListener = listener;
    }

    public void setOnAdClickListener(AdClickListener listener) {
        this.adClickListener = listener;
    }

    public void setPlacementKey(String placementKey) {
        this.placementKey = placementKey;
    }


	public interface AdsLoadListener {
        void onAdLoaded(ReformedNativeAd nativeAd);

        void onAdLoadFailed(ReformedNativeAd nativeAd, String errorMsg);
    }

    public interface AdClickListener {
        void onClick();
    }

	/**
	 * The outcome is reported through the AdsLoadListener set beforehand; NativeAdsLoader sets
	 * itself as that listener before calling this.
	 */
	public abstract void loadNativeAd(String placementIds);

	public abstract void registerViewForInteraction(View adContainer, List<View> clickableViews);

	public abstract void impression();

	public abstract String getTitle();

	public abstract String getDesc();

	public abstract String getPlacementId();

	public abstract String getPlacementKey();

	public abstract String getIconUrl();

	public abstract String getCoverUrl();

	public abstract String getCall2Action();

	public abstract AdsPlatform getAdsPlatform();

	public abstract View getAdChoicesView();
}
