/*
 * Stands in for the DU ad SDK (com.duapps.ad): one native ad of any source.
 */
package com.duapps.ad.entity.strategy;

import android.view.View;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.DuClickCallback;
import com.duapps.ad.entity.video.DuVideoController;

import java.util.List;

public interface NativeAd {
    void registerViewForInteraction(View view);

    void registerViewForInteraction(View view, List<View> clickableViews);

    void unregisterView();

    void destroy();

    String getId();

    String getAdCoverImageUrl();

    String getAdIconUrl();

    String getAdSocialContext();

    String getAdCallToAction();

    String getAdBody();

    String getAdTitle();

    float getAdStarRating();

    boolean isValid();

    /** 1 DU ad server, 2 Facebook, 4/5 AdMob app install/content. */
    int getAdChannelType();

    void setMobulaAdListener(DuAdDataCallBack callback);

    void setProcessClickUrlCallback(DuClickCallback callback);

    DuVideoController getVideoController();

    Object getRealData();

    String getSourceType();

    String getAdSource();

    int getInctRank();

    String getPkgName();
}
