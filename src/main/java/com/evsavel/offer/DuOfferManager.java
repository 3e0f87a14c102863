/*
 * Keeps a rank-ordered list of offers built from native ads that IncentDuapp loads, and hands out
 * the top one. init must run first: preload, getDuOffer and a click that empties the list all load
 * through the IncentDuapp it creates. A click moves the offer into DataCenter's to-install list,
 * where DuappsAdBroadcastReceiver later matches it by rank, and removes it here.
 */
package com.evsavel.offer;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.strategy.NativeAd;
import com.evsavel.bridge.Gift3Bridge;
import com.evsavel.bridge.pojo.DataCenter;
import com.evsavel.common.track.TrackCenter;
import com.evsavel.common.util.LoggerUtils;
import com.evsavel.common.util.StringUtils;
import com.evsavel.gameservice.base.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DuOfferManager {

    private static DuOfferManager mInstance;
    private List<DuOfferBean> duOfferQuestList = new ArrayList<>();
    private Context context;
    private IncentDuapp mIncentDuapp;

    private DuOfferManager() {
    }

    public static DuOfferManager getInstance() {
        if (mInstance == null) {
            mInstance = new DuOfferManager();
        }
        return mInstance;
    }

    /**
     * Picasso prefetching uses the kept context, while the ad manager gets the application
     * context; the placement id string is converted to the int the SDK takes.
     */
    public void init(Context context, String placementId, int cacheCount) {
        this.context = context;
        mIncentDuapp = new IncentDuapp(context.getApplicationContext(), StringUtils.str2int(placementId, 0), cacheCount);
    }

    public void preload() {
        // Load errors are ignored, leaving the current list as it was.
        mIncentDuapp.load(new IncentDuapp.IncentDuappListener() {
            @Override
            public void onAdLoaded(List<NativeAd> nativeAdList) {
                handleNativeAds(nativeAdList);
            }

            @Override
            public void onAdError() {

            }
        });
    }

    public void handleNativeAds(List<NativeAd> nativeAdList) {
        // Each successful load replaces the previous offers instead of appending; null entries are
        // skipped.
        duOfferQuestList.clear();
        for (NativeAd nativeAd : nativeAdList) {
            if (nativeAd != null) {
                DuOfferBean duOfferBean = buildOfferquestBean(nativeAd);
                duOfferQuestList.add(duOfferBean);
            }
        }
        // Sorts by rank descending: for ranks 2 and 5, compare(rank2, rank5) returns (int)(5 - 2)
        // = 3, so the rank 5 offer becomes index 0.
        Collections.sort(duOfferQuestList, new Comparator<DuOfferBean>() {
            @Override
            public int compare(DuOfferBean o1, DuOfferBean o2) {
                return (int) (o2.rank - o1.rank);
            }
        });
    }

    /**
     * Builds an offer bean from a native ad and prefetches its icon.
     */
    private DuOfferBean buildOfferquestBean(NativeAd duNativeAd) {
        DuOfferBean duOfferBean = new DuOfferBean();
        duOfferBean.nativeAd = duNativeAd;
        duOfferBean.appName = duNativeAd.getAdTitle();
        duOfferBean.iconUrl = duNativeAd.getAdIconUrl();
        duOfferBean.pictureUrl = duNativeAd.getAdCoverImageUrl();
        // Starts uninstalled; the rank kept from getInctRank is what DuappsAdBroadcastReceiver
        // compares with the broadcast rank.
        duOfferBean.installed = false;
        duOfferBean.rank = duNativeAd.getInctRank();
        duOfferBean.appId = duNativeAd.getPkgName();

        if (!TextUtils.isEmpty(duOfferBean.iconUrl)) {
            Picasso.with(context).load(duOfferBean.iconUrl).fetch();
        }

        LoggerUtils.e("duoffer appId:"+duOfferBean.appId+" rank:"+duOfferBean.rank);
        return duOfferBean;
    }

    public void getDuOffer(final Callback<DuOfferBean> callback) {
        // With nothing cached, the callback waits for a load and fires only if that load yields an
        // offer. It is not called on load error or while another load is in flight.
        if (duOfferQuestList.isEmpty()) {
            mIncentDuapp.load(new IncentDuapp.IncentDuappListener() {
                @Override
                public void onAdLoaded(List<NativeAd> nativeAdList) {
                    handleNativeAds(nativeAdList);
                    if (!duOfferQuestList.isEmpty()) {
                        callback.handle(duOfferQuestList.get(0));
                    }
                }

                @Override
                public void onAdError() {

                }
            });
        } else {
            // The top offer is returned without removal and stays first until clicked.
            callback.handle(duOfferQuestList.get(0));
        }
    }

    /**
     * Called once the offer's app has been installed.
     */
    public void onDuOfferInstalled(DuOfferBean duOfferBean) {
        Gift3Bridge.OnDownloadAdForNegative();
    }

    public void onDuOfferClicked(DuOfferBean duOfferBean) {
        RemoveOutOfDate(duOfferBean);
    }

    private void RemoveOutOfDate(DuOfferBean duOfferBean) {
        // Emptying the list triggers a reload so that later requests find offers cached.
        duOfferQuestList.remove(duOfferBean);
        if (duOfferQuestList.isEmpty()) {
            preload();
        }
    }

    public void registerView(final DuOfferBean duOfferBean, View view) {
        duOfferBean.nativeAd.registerViewForInteraction(view);
        duOfferBean.nativeAd.setMobulaAdListener(new DuAdDataCallBack() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {

            }

            @Override
            public void onAdError(AdError adError) {

            }

            @Override
            public void onAdClick() {
                // Adding to DataCenter before the removal here hands the same bean object to the
                // install receiver's rank lookup.
                Gift3Bridge.OnClickAdForNegative();
                TrackCenter.getInstance().onDuofferAdClick();
                DataCenter.getInstance().AddToInstallDuOffer(duOfferBean);
                DuOfferManager.getInstance().onDuOfferClicked(duOfferBean);
            }
        });
    }
}
