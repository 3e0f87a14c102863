/*
 * Wraps one Facebook native ad as the SDK's NativeAd and records the load time used for expiry.
 * The constructor installs adListener on the wrapped ad, which forwards errors and clicks to the
 * callback set through setMobulaAdListener and logs clicks. Registering a view logs an impression.
 * Most getters pass straight through to the Facebook ad, with null checks on the image URLs.
 * Equality and hash go by ad title, which FacebookAdsStrategy relies on to drop duplicates in a
 * HashSet.
 */
package com.duapps.ad.list.cache;

import android.content.Context;
import android.view.View;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.DuClickCallback;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.stats.AdEventStats;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import java.util.List;

public class FacebookCachedAd implements NativeAd {

    private long loadTime;
    private com.facebook.ads.NativeAd fbAd;
    private Context context;
    private int adSlot;
    private DuAdDataCallBack callback;

    public FacebookCachedAd(com.facebook.ads.NativeAd fbAd, Context context, int adSlot, long loadTime) {
        this.loadTime = loadTime;
        this.fbAd = fbAd;
        this.context = context;
        this.adSlot = adSlot;
        // The callback is null until setMobulaAdListener runs, so earlier errors are dropped and
        // clicks are only logged.
        fbAd.setAdListener(adListener);
    }

    private AdListener adListener = new AdListener() {

        @Override
        public void onError(Ad ad, AdError adError) {
            // A missing error becomes UNKNOW_ERROR; otherwise the Facebook code and message are
            // copied.
            if (adError == null) {
                if (callback != null) {
                    callback.onAdError(com.duapps.ad.AdError.UNKNOW_ERROR);
                }
            } else {
                if (callback != null) {
                    callback.onAdError(new com.duapps.ad.AdError(adError.getErrorCode(), adError.getErrorMessage()));
                }
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (callback != null) {
                callback.onAdClick();
            }
            AdEventStats.logClick(context, adSlot);
        }

        public void onLoggingImpression(Ad ad) {
        }
    };

    @Override
    public void registerViewForInteraction(View container) {
        // Exceptions are swallowed, and an impression is logged only when registration returned
        // normally.
        try {
            fbAd.registerViewForInteraction(container);
            AdEventStats.logImpression(context, adSlot);
        } catch (Exception e) {

        }
    }

    @Override
    public void registerViewForInteraction(View container, List<View> clickableViews) {
        try {
            fbAd.registerViewForInteraction(container, clickableViews);
            AdEventStats.logImpression(context, adSlot);
        } catch (Exception e) {

        }
    }

    @Override
    public void unregisterView() {
        fbAd.unregisterView();
    }

    @Override
    public void destroy() {
        fbAd.destroy();
    }

    @Override
    public String getId() {
        return fbAd.getId();
    }


    @Override
    public String getAdCoverImageUrl() {
        String res = null;
        if (fbAd != null && fbAd.getAdCoverImage() != null) {
            res = fbAd.getAdCoverImage().getUrl();
        }
        return res;
    }

    @Override
    public String getAdIconUrl() {
        String res = null;
        if (fbAd != null && fbAd.getAdIcon() != null) {
            res = fbAd.getAdIcon().getUrl();
        }
        return res;
    }

    @Override
    public String getAdSocialContext() {
        return fbAd.getAdSocialContext();
    }


    @Override
    public String getAdCallToAction() {
        return fbAd.getAdCallToAction();
    }

    @Override
    public String getAdBody() {
        return fbAd.getAdBody();
    }

    @Override
    public String getAdTitle() {
        return fbAd.getAdTitle();
    }

    @Override
    public float getAdStarRating() {
        com.facebook.ads.NativeAd.Rating star = fbAd.getAdStarRating();
        // Falls back to 4.5 when the ad gives no rating.
        return star != null ? (float) star.getValue() : 4.5f;
    }

    @Override
    public boolean isValid() {
        // Valid only strictly within one hour after loadTime: loaded 30 minutes ago gives true, 61
        // minutes gives false, and zero or negative elapsed time, such as after the clock moved
        // back, gives false.
        long time = System.currentTimeMillis() - loadTime;
        return time < 60 * 60 * 1000 && time > 0;
    }

    @Override
    public int getAdChannelType() {
        return 2;
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack callback) {
        // Receives the errors and clicks forwarded by adListener.
        this.callback = callback;
    }

    @Override
    public void setProcessClickUrlCallback(DuClickCallback callback) {
    }

    @Override
    public DuVideoController getVideoController() {
        return null;
    }

    @Override
    public Object getRealData() {
        return fbAd;
    }

    @Override
    public String getSourceType() {
        return "facebook";
    }

    @Override
    public String getAdSource() {
        return "fb";
    }

    @Override
    public int getInctRank() {
        return -1;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null) return false;
        if (getClass() != object.getClass()) return false;
        FacebookCachedAd other = (FacebookCachedAd) object;
        // Equal only when both titles are non-null and match; an ad with a null title equals only
        // itself. hashCode also uses the title, with 0 for null, so equal ads always share a hash.
        if (other.getAdTitle() != null && fbAd.getAdTitle() != null) {
            if (fbAd.getAdTitle().equals(other.getAdTitle())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((fbAd.getAdTitle() == null) ? 0 : fbAd.getAdTitle().hashCode());
        return result;
    }


}
