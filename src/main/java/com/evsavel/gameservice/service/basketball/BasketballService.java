/*
 * Wraps the basketball score endpoints. The constructor builds a Retrofit client once, and each
 * method issues one call through enqueueRetrofitCall with its own tracking tag.
 */
package com.evsavel.gameservice.service.basketball;

import com.evsavel.gameservice.base.BaseService;
import com.evsavel.gameservice.base.Callback;
import com.evsavel.gameservice.base.MobileSDKInitalCache;
import com.evsavel.gameservice.network.MobileHttpClient;
import com.evsavel.gameservice.service.basketball.request.ScoreSyncReq;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class BasketballService extends BaseService {

    private RetroBSKService retroBSKService;

    public BasketballService() {
        // The base URL is read from MobileSDKInitalCache only once, here, so it must be set before
        // construction. Converters are tried in order, so the scalars converter, added first,
        // handles String values before Gson does.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MobileSDKInitalCache.getInstance().getServerAddress())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(MobileHttpClient.getClient())
                .build();
        retroBSKService = retrofit.create(RetroBSKService.class);
    }

    public void syncScore(String userId, ScoreSyncReq scoreSyncReq, Callback<String> callback) {
        Call<String> call = retroBSKService.syncScore(userId, scoreSyncReq);
        enqueueRetrofitCall(call, callback, "syncScore");
    }

    public void leaderBoard(String userId, Callback<String> callback) {
        // The tag names this call in the TrackCenter success and error events.
        Call<String> call = retroBSKService.leaderBoard(userId);
        enqueueRetrofitCall(call, callback, "leaderBoard");
    }

}
