/*
 * Routes the game's requests for the gift features to Gift3Service and to native dialogs,
 * answering Unity under the object name AddOn. Most request methods parse the incoming JSON into a
 * typed request and attach the user id from DataCenter. They also pass a UnityCallback built with
 * that same JSON, so the service result returns through Bridge's _PlatformCallback wrapper. Dialog
 * methods run on the UI thread, and the box-reward dialog reports back when it closes. Two static
 * methods notify Unity of negative-chest ad events.
 */
package com.evsavel.bridge;

import android.content.DialogInterface;
import android.os.Bundle;

import com.google.gson.Gson;
import com.evsavel.activity.CustomUnityPlayerActivity;
import com.evsavel.bridge.pojo.DataCenter;
import com.evsavel.dialog.AdBoxDialog;
import com.evsavel.dialog.NegativeChestDialog;
import com.evsavel.dialog.cooldown.NewGameCoolDownDialog;
import com.evsavel.gameservice.service.gift3.Gift3Service;
import com.evsavel.gameservice.service.gift3.request.BonusChestReq;
import com.evsavel.gameservice.service.gift3.request.BoxRewardReq;
import com.evsavel.gameservice.service.gift3.request.ClaimCardReq;
import com.evsavel.gameservice.service.gift3.request.GetCodeReq;
import com.evsavel.gameservice.service.gift3.request.PlayGameReq;
import com.unity3d.player.UnityPlayer;

public class Gift3Bridge extends Bridge {

    /**
     * Differs from the GeneralBridges name used by the other bridges, so replies from here go to a
     * different Unity object.
     */
    private final static String BridgeName = "AddOn";
    /**
     * Each bridge instance keeps its own service.
     */
    private Gift3Service gift3Service = new Gift3Service();

    @Override
    protected String getBridgeName() {
        return BridgeName;
    }

    /**
     * Calls displaySo on the activity, which must be a CustomUnityPlayerActivity.
     */
    public void onG3SceneLoaded() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CustomUnityPlayerActivity)UnityPlayer.currentActivity).displaySo();
            }
        });
    }

    public String getGameCenterData() {
        String gameCenter = DataCenter.getInstance().getGameCenterData();
        // A missing cache comes back as an empty string, never null.
        return gameCenter == null ? "" :gameCenter;
    }

    public void refreshGameCenter(String reqJson) {
        // The game-center answer is kept for getGameCenterData.
        gift3Service.refreshGameCenter(DataCenter.getInstance().getUserId(),
                new UnityCallback(reqJson) {
                    @Override
                    public void handle(String respJson) {
                        // Because the cache is stored before super.handle, it is already updated
                        // when Unity receives the reply and asks getGameCenterData.
                        DataCenter.getInstance().setGameCenterData(respJson);
                        super.handle(respJson);
                    }
                });
    }


    public void playGame(String playGameReqStr) {
        // The callback echoes the raw string, not the parsed object.
        PlayGameReq playGameReq = new Gson().fromJson(playGameReqStr, PlayGameReq.class);
        gift3Service.playGame(DataCenter.getInstance().getUserId(), playGameReq,
                new UnityCallback(playGameReqStr));
    }

    public void refreshWalletStatus(String reqJson) {
        // reqJson is not parsed here; it only tags the reply, and getBigReward below works the
        // same way.
        gift3Service.refreshWalletStatus(DataCenter.getInstance().getUserId(), new UnityCallback(reqJson));
    }

    public void claimCard(String reqJson) {
        ClaimCardReq claimCardReq = new Gson().fromJson(reqJson, ClaimCardReq.class);
        gift3Service.claimCard(DataCenter.getInstance().getUserId(), claimCardReq,
                new UnityCallback(reqJson));

    }

    public void getCode(String reqJson) {
        GetCodeReq getCodeReq = new Gson().fromJson(reqJson, GetCodeReq.class);
        gift3Service.getCode(DataCenter.getInstance().getUserId(), getCodeReq,
                new UnityCallback(reqJson));
    }


    public void getBigReward(String reqJson) {
        gift3Service.getBigReward(DataCenter.getInstance().getUserId(), new UnityCallback(reqJson));
    }


    public void refreshBonusChest(String reqJson) {
        // Only placementId from the parsed request reaches the service; the unlock, do and
        // watch-view methods follow the same pattern.
        BonusChestReq bonusChestReq = new Gson().fromJson(reqJson, BonusChestReq.class);
        gift3Service.refreshBonusChest(DataCenter.getInstance().getUserId(),
                bonusChestReq.placementId, new UnityCallback(reqJson));
    }


    public void unlockBonusChest(String reqJson) {
        BonusChestReq bonusChestReq = new Gson().fromJson(reqJson, BonusChestReq.class);
        gift3Service.unlockBonusChest(DataCenter.getInstance().getUserId(),
                bonusChestReq.placementId, new UnityCallback(reqJson));
    }


    public void doBonusChest(String reqJson) {
        BonusChestReq bonusChestReq = new Gson().fromJson(reqJson, BonusChestReq.class);
        gift3Service.doBonusChest(DataCenter.getInstance().getUserId(),
                bonusChestReq.placementId, new UnityCallback(reqJson));
    }

    public void showCoolDownDialog() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NewGameCoolDownDialog newGameCoolDownDialog =
                        new NewGameCoolDownDialog(UnityPlayer.currentActivity);
                newGameCoolDownDialog.show();
            }
        });
    }

    /**
     * Written straight into DataCenter, with no thread switch and no reply.
     */
    public void setGameDay(int currentDay){
        DataCenter.getInstance().setGameDay(currentDay);
    }

    public void showBoxRewardDialog(final String reqJson) {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // reward_list and box_style from the JSON become the bundle entries reward_list
                // and box_type.
                BoxRewardReq boxRewardReq = new Gson().fromJson(reqJson, BoxRewardReq.class);
                AdBoxDialog adBoxDialog = new AdBoxDialog(UnityPlayer.currentActivity);
                Bundle bundle = new Bundle();
                bundle.putString("reward_list", boxRewardReq.reward_list);
                bundle.putString("box_type", boxRewardReq.box_style);
                adBoxDialog.setArguments(bundle);
                adBoxDialog.show();
                // Closing the dialog answers the original request with empty data via
                // handleSuccess.
                adBoxDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        handleSuccess("", reqJson);
                    }
                });
            }
        });
    }

    public void getWatchViewReward(String reqJson) {
        BonusChestReq bonusChestReq = new Gson().fromJson(reqJson, BonusChestReq.class);
        gift3Service.getWatchViewReward(DataCenter.getInstance().getUserId(),
                bonusChestReq.placementId, new UnityCallback(reqJson));
    }

    /**
     * Takes an int directly instead of JSON and hands it to the dialog as the coin reward.
     */
    public void ShowNegativeNativeDialog(final int reward) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NegativeChestDialog negativeChestDialog = new NegativeChestDialog(UnityPlayer.currentActivity);
                negativeChestDialog.setRewardCoins(reward);
                negativeChestDialog.show();
            }
        });
    }

    /**
     * Static notifications to AddOn with an empty payload, callable without a bridge instance.
     */
    public static void OnDownloadAdForNegative() {
        CallUnity(BridgeName,"OnDownloadedAdForNegativeChest", "");
    }

    public static void OnClickAdForNegative() {
        CallUnity(BridgeName, "OnClickedAdForNegativeChest", "");
    }
}
