/*
 * Wraps the gift3 endpoints as asynchronous calls; callers pass a user id and a callback. The
 * constructor builds one Retrofit client on the shared server address and HTTP client. Each public
 * method builds or takes a request body, gets a Call<String> from RetroG3Service and hands it to
 * BaseService.enqueueRetrofitCall, labelled with its own name. Responses reach the callback as raw
 * strings, so parsing is left to the caller.
 */
package com.evsavel.gameservice.service.gift3;

import com.evsavel.gameservice.base.BaseService;
import com.evsavel.gameservice.base.Callback;
import com.evsavel.gameservice.base.MobileSDKInitalCache;
import com.evsavel.gameservice.network.BaseRequest;
import com.evsavel.gameservice.network.MobileHttpClient;
import com.evsavel.gameservice.service.gift3.request.BonusChestReq;
import com.evsavel.gameservice.service.gift3.request.ClaimCardReq;
import com.evsavel.gameservice.service.gift3.request.GetCodeReq;
import com.evsavel.gameservice.service.gift3.request.PlayGameReq;
import com.evsavel.gameservice.service.gift3.request.RefreshGameCenterReq;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Gift3Service extends BaseService{

    /**
     * Created once in the constructor and used by every request method below.
     */
    private RetroG3Service retroG3Service;
    public Gift3Service(){
        // The server address is read only here, so it must be set in MobileSDKInitalCache before
        // construction, and this instance never sees later changes. The scalars converter comes
        // first so Call<String> responses arrive as raw text. Request objects are not handled by
        // it and fall through to Gson, which writes them as JSON.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MobileSDKInitalCache.getInstance().getServerAddress())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(MobileHttpClient.getClient())
                .build();
        retroG3Service = retrofit.create(RetroG3Service.class);
    }

    public void refreshGameCenter(String userId, Callback<String> callback){
        // A fresh request with no fields set by this method, so the refresh depends only on the
        // user id in the path.
        RefreshGameCenterReq refreshGameCenterReq = new RefreshGameCenterReq();
        Call<String> refreshGameCenterCall = retroG3Service.refreshGameCenter(userId,
                refreshGameCenterReq);
        // The third argument is the label passed along with the call; each method uses its own
        // name.
        enqueueRetrofitCall(refreshGameCenterCall, callback, "refreshGameCenter");
    }

    public void playGame(String userId, PlayGameReq playGameReq, Callback<String> callback){
        Call<String> playGameCall = retroG3Service.playGame(userId,playGameReq);
        enqueueRetrofitCall(playGameCall, callback, "playGame");
    }

    public void refreshWalletStatus(String userId, Callback<String> callback){
        // Only a default BaseRequest is posted, as in getBigReward.
        BaseRequest baseRequest = new BaseRequest();
        Call<String> refreshWalletStatusCall = retroG3Service.refreshWalletStatus(userId, baseRequest);
        enqueueRetrofitCall(refreshWalletStatusCall, callback, "refreshWalletStatus");
    }


    public void claimCard(String userId, ClaimCardReq claimCardReq, Callback<String> callback){
        Call<String> claimCardCall = retroG3Service.claimCard(userId, claimCardReq);
        enqueueRetrofitCall(claimCardCall, callback, "claimCard");
    }

    public void getCode(String userId, GetCodeReq getCodeReq, Callback<String> callback){
        Call<String> getCodeCall = retroG3Service.getCode(userId, getCodeReq);
        enqueueRetrofitCall(getCodeCall, callback, "getCode");
    }

    /**
     * Posts a bare BaseRequest to get_big_reward.
     */
    public void getBigReward(String userId, Callback<String> callback){
        BaseRequest baseRequest = new BaseRequest();
        Call<String> getBigRewardCall = retroG3Service.getBigReward(userId, baseRequest);
        enqueueRetrofitCall(getBigRewardCall, callback, "getBigReward");
    }

    public void refreshBonusChest(String userId, String placementId, Callback<String> callback){
        BonusChestReq bonusChestReq = new BonusChestReq();
        // The four bonus chest methods share this shape: a new BonusChestReq with only placementId
        // set, posted to a different bonuschest path for refresh, reward, unlock and watch-video
        // reward.
        bonusChestReq.placementId = placementId;
        Call<String> refreshBonusChestCall = retroG3Service.refreshBonusChest(userId, bonusChestReq);
        enqueueRetrofitCall(refreshBonusChestCall, callback, "refreshBonusChest");
    }
    public void doBonusChest(String userId, String placementId, Callback<String> callback){
        BonusChestReq bonusChestReq = new BonusChestReq();
        bonusChestReq.placementId = placementId;
        Call<String> doBonusChestCall = retroG3Service.doBonusChest(userId, bonusChestReq);
        enqueueRetrofitCall(doBonusChestCall, callback, "doBonusChest");
    }

    public void unlockBonusChest(String userId, String placementId, Callback<String> callback){
        BonusChestReq bonusChestReq = new BonusChestReq();
        bonusChestReq.placementId = placementId;
        Call<String> unlockBonusChestCall = retroG3Service.unlockBonusChest(userId, bonusChestReq);
        enqueueRetrofitCall(unlockBonusChestCall, callback, "unlockBonusChest");
    }

    public void getWatchViewReward(String userId, String placementId, Callback<String> callback){
        BonusChestReq bonusChestReq = new BonusChestReq();
        bonusChestReq.placementId = placementId;
        Call<String> getWatchViewRewardCall = retroG3Service.getWatchViewReward(userId, bonusChestReq);
        enqueueRetrofitCall(getWatchViewRewardCall, callback, "getWatchViewReward");
    }

}
