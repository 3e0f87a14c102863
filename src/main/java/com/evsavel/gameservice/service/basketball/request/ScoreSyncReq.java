/*
 * Request body whose only field, score, Gson writes under the JSON key score.
 */
package com.evsavel.gameservice.service.basketball.request;

import com.evsavel.gameservice.network.BaseRequest;
import com.google.gson.annotations.SerializedName;

public class ScoreSyncReq extends BaseRequest {
    @SerializedName("score")
    public int score;
}
