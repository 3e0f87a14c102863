/*
 * Offer data copied from an SDK native ad; nativeAd is transient, so Java serialization and Gson
 * skip it.
 */
package com.evsavel.offer;

import com.duapps.ad.entity.strategy.NativeAd;

public class DuOfferBean {
    public String appName;
    public String iconUrl;
    public String pictureUrl;
    public int rewardCoins;
    public boolean installed;
    public transient NativeAd nativeAd;
    public float rank;
    public String appId;
}
