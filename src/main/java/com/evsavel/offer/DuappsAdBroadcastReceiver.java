/*
 * Reacts to the ad SDK's install broadcast by matching it to an offer the user clicked. The rank
 * from the intent extras is compared against each bean in DataCenter's to-install list. A match
 * whose app is on the device is marked installed, reported to DuOfferManager, dropped from the
 * pending list and launched. Every other outcome is tracked as a failure with a reason.
 */
package com.evsavel.offer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evsavel.bridge.pojo.DataCenter;
import com.evsavel.common.track.TrackCenter;

import java.util.List;

public class DuappsAdBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Counted for every broadcast received, before the action is checked.
        TrackCenter.getInstance().onDuofferAdDownload();
        String action = intent.getAction();
        if ("com.duapps.ad.ACTION_INSTALL".equals(action)) {
            // -1 is used when the extras or the key are missing, matching only a bean whose rank
            // is -1.
            int rank = -1;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                rank = bundle.getInt("ad_inct_rank", -1);
            }

            List<DuOfferBean> duOfferBeanList = DataCenter.getInstance().getToInstallDuOffer();
            DuOfferBean duOfferBean = null;
            for (DuOfferBean duOfferBeanTemp : duOfferBeanList) {
                // The int rank is widened to float here, so rank 3 matches a bean rank of 3.0; the
                // first match wins.
                if (duOfferBeanTemp.rank == rank) {
                    duOfferBean = duOfferBeanTemp;
                    break;
                }
            }
            PackageManager packageManager = context.getPackageManager();
            if (duOfferBean != null && !isPackageInstalled(packageManager, duOfferBean.appId)) {
                TrackCenter.getInstance().onDuofferFailed("Offer app not installed");
            } else if (duOfferBean != null) {
                //has installed and start
                duOfferBean.installed = true;
                DuOfferManager.getInstance().onDuOfferInstalled(duOfferBean);
                DataCenter.getInstance().RemoveInstalledDuOffer(duOfferBean);
                Intent appIntent = packageManager.getLaunchIntentForPackage(duOfferBean.appId);
                if (appIntent != null) {
                    // NEW_TASK is needed because a receiver context has no activity task to start
                    // into.
                    appIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(appIntent);
                }
            } else {
                if (duOfferBeanList.isEmpty()) {
                    TrackCenter.getInstance().onDuofferFailed("To install offers is Empty");
                } else {
                    TrackCenter.getInstance().onDuofferFailed("Rank not equals");
                }
            }

        }
    }

    private static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
