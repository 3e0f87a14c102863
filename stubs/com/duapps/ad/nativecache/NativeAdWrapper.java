/*
 * Stands in for the DU ad SDK (com.duapps.ad): a DU ad server ad (AdItem) as a NativeAd. A click
 * opens the ad's URL; once the promoted app is then installed, the SDK's install broadcast
 * com.duapps.ad.ACTION_INSTALL (extra ad_inct_rank) goes to the app.
 */
package com.duapps.ad.nativecache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.DuClickCallback;
import com.duapps.ad.base.TaskExecutor;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.stats.AdEventStats;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NativeAdWrapper implements NativeAd {
    /** The packages whose install is awaited: one receiver each, however often their offers are clicked. */
    private static final Set<String> watchedPackages = new HashSet<>();
    private final Context context;
    private final AdItem item;
    private DuAdDataCallBack callback;
    private List<View> clickableViews = Collections.emptyList();

    public NativeAdWrapper(Context context, AdItem item, DuAdDataCallBack callback) {
        this.context = context.getApplicationContext();
        this.item = item;
        this.callback = callback;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onAdClick();
            }
            AdEventStats.logClick(context, item.slotId);
            if (!TextUtils.isEmpty(item.packageName)) {
                watchInstall(context, item.packageName, item.inctRank);
            }
            if (!TextUtils.isEmpty(item.clickUrl)) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.clickUrl))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    // no app opens the URL
                }
            }
        }
    };

    private static void watchInstall(final Context context, final String packageName, final int rank) {
        if (!watchedPackages.add(packageName)) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getData() != null && packageName.equals(intent.getData().getSchemeSpecificPart())) {
                    context.unregisterReceiver(this);
                    watchedPackages.remove(packageName);
                    context.sendBroadcast(new Intent("com.duapps.ad.ACTION_INSTALL")
                            .setPackage(context.getPackageName()).putExtra("ad_inct_rank", rank));
                }
            }
        }, filter);
    }

    @Override
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    @Override
    public void registerViewForInteraction(View view, List<View> views) {
        unregisterView();
        clickableViews = views;
        for (View v : views) {
            v.setOnClickListener(clickListener);
        }
        AdEventStats.logImpression(context, item.slotId);
        TaskExecutor.getInstance().execute(new AdPrefetchTask(context, false, item));
    }

    @Override
    public void unregisterView() {
        for (View v : clickableViews) {
            v.setOnClickListener(null);
        }
        clickableViews = Collections.emptyList();
    }

    @Override
    public void destroy() {
        unregisterView();
    }

    @Override
    public String getId() {
        return String.valueOf(item.adId);
    }

    @Override
    public String getAdCoverImageUrl() {
        return item.imageUrl;
    }

    @Override
    public String getAdIconUrl() {
        return item.iconUrl;
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public String getAdCallToAction() {
        return item.callToAction;
    }

    @Override
    public String getAdBody() {
        return item.description;
    }

    @Override
    public String getAdTitle() {
        return item.title;
    }

    @Override
    public float getAdStarRating() {
        return item.rating;
    }

    @Override
    public boolean isValid() {
        return item.isValid();
    }

    @Override
    public int getAdChannelType() {
        return 1;
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack callback) {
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
        return item;
    }

    @Override
    public String getSourceType() {
        return "download";
    }

    @Override
    public String getAdSource() {
        return "dl";
    }

    @Override
    public int getInctRank() {
        return item.inctRank;
    }

    @Override
    public String getPkgName() {
        return item.packageName;
    }
}
