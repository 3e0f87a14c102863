package com.evsavel.adslibrary.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evsavel.AdCallback;
import com.evsavel.AppBundle;
import com.evsavel.adslibrary.AdsManager;
import com.evsavel.adslibrary.AdsPlatform;
import com.evsavel.adslibrary.PlacementModel;
import com.evsavel.adslibrary.widget.NativeAdView;
import com.evsavel.bridge.pojo.DataCenter;
import com.evsavel.common.util.PhoneUtils;
import com.evsavel.common.util.StringUtils;
import com.evsavel.gameservice.service.user.pojo.AdPlatformConfig;
import com.evsavel.gameservice.service.user.pojo.AdsConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers that turn server ad platform configs into AdsManager setup, and that fill a container
 * with search ad views.
 */
public class CommonUtils {
    /**
     * try to refresh native ad configs
     */
    public static void refreshNativeAdConfig(Context c, Map<String, AdPlatformConfig> nativeAdsConfigs) {
        // Restart first so placements and priorities from the previous config do not survive into
        // the new one.
        AdsManager.getInstance().restart();
        configNativeAds(c, nativeAdsConfigs);
    }

    /**
     * try to init native ad configs
     */
    public static void configNativeAds(Context context, Map<String, AdPlatformConfig> nativeAdsConfigs) {
        // A null map does nothing at all: AdsManager is not initialised and nothing is prefetched.
        if (nativeAdsConfigs != null) {
            final List<Map.Entry<String, AdPlatformConfig>> nativeAdsConfigEntries = new ArrayList<>(nativeAdsConfigs.entrySet());
            // Ascending priority, so a platform with priority 1 is placed before one with priority
            // 3.
            Collections.sort(nativeAdsConfigEntries, new Comparator<Map.Entry<String, AdPlatformConfig>>() {
                @Override
                public int compare(Map.Entry<String, AdPlatformConfig> o1, Map.Entry<String, AdPlatformConfig> o2) {
                    return o1.getValue().priority - o2.getValue().priority;
                }
            });
            AdsManager adsManager = AdsManager.getInstance();
            final Map<AdsPlatform, AppBundle> appBundleMap = new HashMap<>();
            final List<AdsPlatform> adsPlatforms = new ArrayList<>();
            final List<PlacementModel> placementModels = new ArrayList<>();

            for (Map.Entry<String, AdPlatformConfig> entry : nativeAdsConfigEntries) {
                AdPlatformConfig adPlatformConfig = entry.getValue();
                String platform = entry.getKey();
                // Disabled or unsupported platforms add no placements and take no place in the
                // priority list.
                if (!adPlatformConfig.enable || !AdsManager.getInstance().isAdPlatformSupport(platform)) {
                    continue;
                }
                AdsPlatform adsPlatform = AdsPlatform.createAdsPlatformByValue(platform);
                if (adsPlatform == null) {
                    continue;
                }
                // Stays -1 when the bundle or key is missing; -1 is also the fallback given to
                // str2int.
                int maxImpressionCount = -1;
                if (adPlatformConfig.platformBundle != null) {
                    if (adPlatformConfig.platformBundle.get("max_impression_count") != null) {
                        String maxImpressionCountStr = adPlatformConfig.platformBundle.get("max_impression_count");
                        maxImpressionCount = StringUtils.str2int(maxImpressionCountStr, -1);
                    }
                }

                Map<String, String> placementMap = adPlatformConfig.placementMap;
                // Every placement of one platform shares that platform's impression cap. Empty
                // placement ids are skipped.
                for (Map.Entry<String, String> placementEntry : placementMap.entrySet()) {
                    String placementId = placementEntry.getValue();
                    if (TextUtils.isEmpty(placementId)) {
                        continue;
                    }
                    PlacementModel placementModel = new PlacementModel();
                    placementModel.setAdsPlatform(adsPlatform);
                    placementModel.setPlacementKey(placementEntry.getKey());
                    placementModel.setPlacementId(placementId);
                    placementModel.setMaxImpressionCount(maxImpressionCount);
                    placementModels.add(placementModel);
                }

                // Only Admob gets an AppBundle, built from the bundle's app_id (null without a
                // bundle). Other platforms get a null value, but the key still registers them.
                if (adsPlatform == AdsPlatform.Admob) {
                    appBundleMap.put(adsPlatform, new AppBundle(adPlatformConfig.platformBundle == null ? null : adPlatformConfig.platformBundle.get("app_id"), ""));
                } else {
                    appBundleMap.put(adsPlatform, null);
                }

                // Added in sorted order, so the list passed to setPriority follows the config
                // priorities.
                adsPlatforms.add(adsPlatform);
            }

            // Passing the application context keeps the manager from holding an Activity.
            adsManager.init(context.getApplicationContext(), appBundleMap);
            adsManager.setPriority(adsPlatforms);
            adsManager.configurePlacementModels(placementModels);
            // Only money users get a primary cache of one ad for each fixed key, and those ads are
            // fetched right away.
            if (DataCenter.getInstance().isMoneyUser()) {
                AdsManager.getInstance().configurePrimaryCache(AdsConstant.GAME, 1);
                AdsManager.getInstance().configurePrimaryCache(AdsConstant.HOMEBOX_1, 1);
                AdsManager.getInstance().configurePrimaryCache(AdsConstant.HOMEBOX_2, 1);

                AdsManager.getInstance().fetchNativeAd(AdsConstant.GAME, null);
                AdsManager.getInstance().fetchNativeAd(AdsConstant.HOMEBOX_1, null);
                AdsManager.getInstance().fetchNativeAd(AdsConstant.HOMEBOX_2, null);
            }
        }
    }

    /**
     * 展示 搜索广告
     */
    public static void displaySoAdView(Context c, RelativeLayout so, String soPrefix) {
        // Keys run prefix_1 to prefix_99 and stop at the first unavailable one. For example, if
        // only so_1 and so_2 exist, two views are added.
        for (int i = 1; i < 100; i++) {
            String placementKey = soPrefix + "_" + i;
            if (!AdsManager.getInstance().isPlacementKeyAvailable(placementKey))
                break;
            NativeAdView nativeAdView = new NativeAdView(c, NativeAdView.AD_TYPE_HIDE);
            // No layout rules are set, so every view sits at the top-left of the RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(PhoneUtils.dpToPx(c, 20), PhoneUtils.dpToPx(c, 20));
            so.addView(nativeAdView, layoutParams);
            nativeAdView.setPlacementKey(placementKey).setAdTag(soPrefix).loadAd(new AdCallback<Boolean>() {
                @Override
                public void handle(Boolean loaded) {

                }
            });
        }
    }
}
