/*
 * Handles the login exchange between the game and the native UI under the GeneralBridges object
 * name. OnCreate prepares device info and replies to the request once the advertising-id lookup
 * finishes. LoginSucceed and ReloginSucceed store the user and remote config in preferences and
 * reload DataCenter. LoginFail shows a retry dialog that asks Unity to log in again. DeleteUser
 * replaces the stored user name, which changes what DeviceInfoBridge.DeviceSavedUserName returns,
 * and then closes the activity.
 */
package com.evsavel.bridge;

import android.os.Handler;
import android.widget.Toast;

import com.evsavel.Gift3Application;
import com.evsavel.activity.CustomUnityPlayerActivity;
import com.evsavel.activity.LoadingViewHolder;
import com.evsavel.adslibrary.util.CommonUtils;
import com.evsavel.bridge.pojo.DataCenter;
import com.evsavel.common.advertising.GooglePlayAdvertiseIdListener;
import com.evsavel.common.advertising.GooglePlayServiceHelper;
import com.evsavel.common.util.AlertDialogUtils;
import com.evsavel.common.util.BaseSharePreference;
import com.evsavel.common.util.DeviceHelper;
import com.evsavel.common.util.OnRetryIfunApiCall;
import com.evsavel.gameservice.network.ActionException;
import com.unity3d.player.UnityPlayer;

public class GiftAccountBridge extends Bridge {

    private final static String BridgeName = "GeneralBridges";

    public void OnCreate(final String req) {
        DeviceHelper.init(getContext());
        // The lookup ends in the same reply whether it succeeds or fails, so Unity is answered
        // either way.
        GooglePlayServiceHelper.getInstance().getAdvertisingId(getContext(), new GooglePlayAdvertiseIdListener() {
            @Override
            public void onGooglePlayAdvertiseIdGet(String googleAdvertisementID, boolean isTracking) {
                CallUnityLogin(googleAdvertisementID);
            }

            private void CallUnityLogin(String googleAdvertisementID) {
                // The id is not forwarded; the reply echoes req with empty data.
                handleSuccess("", req);
            }

            @Override
            public void onFailed() {
                CallUnityLogin("");
            }
        });
    }

    public void LoginSucceed(String user, String remoteConfig) {
        // Both strings go into preferences before reloadLogin is called; the loading view then
        // hears of success on the UI thread.
        BaseSharePreference.setParam(getContext(), "user_info", user);
        BaseSharePreference.setParam(getContext(), "remote_config", remoteConfig);
        DataCenter.getInstance().reloadLogin();

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingViewHolder loadingViewHolder = ((CustomUnityPlayerActivity)UnityPlayer.currentActivity).getLoadingHolder();
                // When the activity has no loading holder, nothing is shown.
                if (loadingViewHolder != null) {
                    loadingViewHolder.loginSuccess();
                }

            }
        });
    }

    public void LoginFail(final int code, final String msg) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The shared API-error dialog gets the true flag and an ActionException made from
                // code; choosing retry sends _OnTryLoginAgain to Unity with an empty payload.
                AlertDialogUtils.showIfunApiErrorDialog(UnityPlayer.currentActivity, true,
                        new ActionException(code), new OnRetryIfunApiCall() {
                            @Override
                            public void onRetry() {
                                CallUnity(BridgeName, "_OnTryLoginAgain", "");
                            }
                        });
            }
        });
    }

    /**
     * Stores the same data as LoginSucceed, but instead of touching the loading view it refreshes
     * the native ad settings from the reloaded remote config.
     */
    public void ReloginSucceed(String user, String remoteConfig) {
        BaseSharePreference.setParam(getContext(), "user_info", user);
        BaseSharePreference.setParam(getContext(), "remote_config", remoteConfig);
        DataCenter.getInstance().reloadLogin();
        CommonUtils.refreshNativeAdConfig(Gift3Application.getInstance(), DataCenter.getInstance().getRemoteConfig().nativeAdsConfigs);
    }

    /**
     * Static hook that tells Unity the loading ads have finished.
     */
    public static void OnLoadingAdsShowingCompleted() {
        CallUnity(BridgeName, "_OnLoadingAdsShowingCompleted", "");
    }

    @Override
    protected String getBridgeName() {
        return BridgeName;
    }

    public void DeleteUser() {
        // The current time in milliseconds becomes the new user name, which
        // DeviceInfoBridge.DeviceSavedUserName then returns instead of the Android-ID-based name.
        BaseSharePreference.setParam(getContext(), "new_user_name",
                String.valueOf(System.currentTimeMillis()));

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityPlayer.currentActivity, "Delete successful!Please relogin...", Toast.LENGTH_LONG).show();
                // Created inside runOnUiThread, so the Handler binds to the main looper; the
                // activity finishes 1000 ms later, after the toast has been shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UnityPlayer.currentActivity.finish();
                    }
                }, 1000);
            }
        });
    }
}
