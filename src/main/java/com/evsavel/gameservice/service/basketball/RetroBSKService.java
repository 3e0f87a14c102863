/*
 * Retrofit interface with two calls keyed by a user id in the path: a POST with a ScoreSyncReq
 * body, and a GET for the leaderboard. Both are typed Call<String>.
 */
package com.evsavel.gameservice.service.basketball;

import com.evsavel.gameservice.service.basketball.request.ScoreSyncReq;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

interface RetroBSKService {

    @POST("/basketball/sync_score/{user_id}")
    Call<String> syncScore(@Path("user_id") String userId, @Body ScoreSyncReq scoreSyncReq);

    @GET("/basketball/leader_board/{user_id}")
    Call<String> leaderBoard(@Path("user_id") String userId);
}
