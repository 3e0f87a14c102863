/*
 * Shows and hides native ads at the game's request and reports ad events back to Unity under the
 * GeneralBridges name. showNativeAd decodes an AdDisplayInfo and uses its style string to choose
 * between a reward dialog and the activity's big-win ad. The banner and hide calls delegate to the
 * activity. View work is posted to the UI thread and assumes the current activity is a
 * CustomUnityPlayerActivity. The static methods send click and show events as small JSON objects.
 */
package com.evsavel.bridge;

import android.content.DialogInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evsavel.activity.CustomUnityPlayerActivity;
import com.evsavel.bridge.pojo.AdDisplayInfo;
import com.evsavel.dialog.RewardNativeAdDialog;
import com.unity3d.player.UnityPlayer;

public class GiftNativeAdsBridge extends Bridge {

    private final static String BridgeName = "GeneralBridges";

    @Override
    protected String getBridgeName() {
        return BridgeName;
    }


    public void showNativeAd(final String showNativeAdJson) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdDisplayInfo showNativeAdReq = new Gson().fromJson(showNativeAdJson, AdDisplayInfo.class);
                // The "card" check runs first, so a style containing both words, e.g. "card_win",
                // opens the dialog. "big_win" goes to the second branch, and a style with neither
                // word shows nothing; adStyle must not be null.
                if (showNativeAdReq.adStyle.contains("card")) {
                    RewardNativeAdDialog rewardNativeAdDialog = new RewardNativeAdDialog(UnityPlayer.currentActivity);
                    rewardNativeAdDialog.setAdStyle(showNativeAdReq.adStyle);
                    rewardNativeAdDialog.setRewardFrom(showNativeAdReq.showPlace);
                    // The listener is set before show, so closing the dialog sends
                    // OnNativeAdFinished to Unity with an empty payload.
                    rewardNativeAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            CallUnity(BridgeName, "OnNativeAdFinished", "");
                        }
                    });
                    rewardNativeAdDialog.show();
                } else if (showNativeAdReq.adStyle.contains("win")) {
                    ((CustomUnityPlayerActivity)UnityPlayer.currentActivity).displayBigWinAd(showNativeAdReq);
                }
            }
        });

    }


    /**
     * key is passed unchanged to the activity's banner display.
     */
    public void showPlayerBannerAd(final String key) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CustomUnityPlayerActivity)UnityPlayer.currentActivity).displayNativeBannerAd(key);
            }
        });
    }

    public void hidePlayerBannerAd() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CustomUnityPlayerActivity)UnityPlayer.currentActivity).hideNativeBannerAd();
            }
        });
    }

    public void hideBigWinAd() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CustomUnityPlayerActivity) UnityPlayer.currentActivity).hideBigWinAd();
            }
        });
    }

    /**
     * Builds {"where", "platform", "placementId"} for OnNativeAdClicked; OnNativeAdShowed below
     * sends the same shape.
     */
    public static void OnNativeAdClicked(String where, String platform, String placementId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("where", where);
        jsonObject.addProperty("platform", platform);
        jsonObject.addProperty("placementId", placementId);
        CallUnity(BridgeName, "OnNativeAdClicked", jsonObject.toString());
    }

    public static void OnNativeAdShowed(String where, String platform, String placementId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("where", where);
        jsonObject.addProperty("platform", platform);
        jsonObject.addProperty("placementId", placementId);
        CallUnity(BridgeName, "OnNativeAdShowed", jsonObject.toString());
    }
}
