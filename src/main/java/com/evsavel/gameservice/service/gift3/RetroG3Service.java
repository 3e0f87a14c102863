/*
 * Declares the gift3 HTTP endpoints that Retrofit turns into a proxy inside Gift3Service, the only
 * shown creator of this package-private interface. Each method is a POST whose user id fills the
 * {user_id} path segment and whose body is serialized as JSON. Each returns a Call<String> that
 * does nothing until it is enqueued or executed.
 */
package com.evsavel.gameservice.service.gift3;

import com.evsavel.gameservice.network.BaseRequest;
import com.evsavel.gameservice.service.gift3.request.BonusChestReq;
import com.evsavel.gameservice.service.gift3.request.ClaimCardReq;
import com.evsavel.gameservice.service.gift3.request.GetCodeReq;
import com.evsavel.gameservice.service.gift3.request.PlayGameReq;
import com.evsavel.gameservice.service.gift3.request.RefreshGameCenterReq;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

interface RetroG3Service {

    /**
     * Paths begin with a slash, so Retrofit resolves them from the root of the base URL's host and
     * drops any path the base URL carries. Adding a path prefix to the server address therefore
     * has no effect on these endpoints.
     */
    @POST("/game_center/refresh_status/{user_id}")
    Call<String> refreshGameCenter(@Path("user_id")String userId, @Body RefreshGameCenterReq refreshGameCenterReq);

    @POST("/game_center/play_game/{user_id}")
    Call<String> playGame(@Path("user_id")String userId, @Body PlayGameReq playGameReq);

    @POST("/wallet/refresh_status/{user_id}")
    Call<String> refreshWalletStatus(@Path("user_id")String userId, @Body BaseRequest baseRequest);

    @POST("/wallet/claim_card/{user_id}")
    Call<String> claimCard(@Path("user_id")String userId, @Body ClaimCardReq claimCardReq);

    @POST("/wallet/get_code/{user_id}")
    Call<String> getCode(@Path("user_id")String userId, @Body GetCodeReq getCodeReq);

    @POST("/game_center/get_big_reward/{user_id}")
    Call<String> getBigReward(@Path("user_id")String userId, @Body BaseRequest baseRequest);

    /**
     * All four bonus chest endpoints take the same BonusChestReq body and differ only in the last
     * path segment.
     */
    @POST("/game/bonuschest/refresh/{user_id}")
    Call<String> refreshBonusChest(@Path("user_id")String userId, @Body BonusChestReq bonusChestReq);

    @POST("/game/bonuschest/get_reward/{user_id}")
    Call<String> doBonusChest(@Path("user_id")String userId, @Body BonusChestReq bonusChestReq);

    @POST("/game/bonuschest/unlock_game/{user_id}")
    Call<String> unlockBonusChest(@Path("user_id")String userId, @Body BonusChestReq bonusChestReq);

    @POST("/game/bonuschest/get_watch_video_reward/{user_id}")
    Call<String> getWatchViewReward(@Path("user_id")String userId, @Body BonusChestReq bonusChestReq);

}
