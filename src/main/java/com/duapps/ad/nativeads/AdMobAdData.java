package com.duapps.ad.nativeads;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.List;

/**
 * Each constructor sets exactly one of the two ads. Getters check the app install ad first.
 */
public class AdMobAdData {
    public NativeAppInstallAd appInstallAd;
    public NativeContentAd contentAd;


    public AdMobAdData(NativeContentAd contentAd) {
        this.contentAd = contentAd;
    }

    public AdMobAdData(NativeAppInstallAd appInstallAd) {
        this.appInstallAd = appInstallAd;
    }

    public boolean hasAppInstallAd() {
        return appInstallAd != null;
    }

    public boolean hasContentAd() {
        return contentAd != null;
    }

    public String getTitle() {
        return hasAppInstallAd() ? appInstallAd.getHeadline().toString()
                : hasContentAd() ? contentAd.getHeadline().toString() : null;
    }

    public String getBody() {
        return hasAppInstallAd() ? appInstallAd.getBody().toString()
                : hasContentAd() ? contentAd.getBody().toString() : null;
    }

    public String getCallToAction() {
        return hasAppInstallAd() ? appInstallAd.getCallToAction().toString()
                : hasContentAd() ? contentAd.getCallToAction().toString() : null;
    }

    /**
     * Content ads yield no cover URL here; their first image is used as the icon instead.
     */
    public String getCoverImageUrl() {
        String coverImageUrl = null;
        if (hasAppInstallAd()) {
            List<NativeAd.Image> imageList = appInstallAd.getImages();
            if (imageList != null && imageList.size() > 0) {
                coverImageUrl = imageList.get(0).getUri().toString();
            }
        }
        return coverImageUrl;
    }

    public String getIconUrl() {
        String iconUrl = null;
        if (hasAppInstallAd()) {
            NativeAd.Image iconImage = appInstallAd.getIcon();
            if (iconImage != null) {
                iconUrl = iconImage.getUri().toString();
            }
        } else if (hasContentAd()) {
            // Content ads have no icon here, so the first image stands in for it.
            List<NativeAd.Image> imageList = contentAd.getImages();
            if (imageList != null && imageList.size() > 0) {
                iconUrl = imageList.get(0).getUri().toString();
            }
        }
        return iconUrl;
    }

    public float getStarRating() {
        if (hasAppInstallAd()) {
            Double starRating = appInstallAd.getStarRating();
            if (starRating != null) {
                return starRating.floatValue();
            }
        }
        // Returned for content ads and for app install ads without a rating.
        return 4.5f;
    }
}
