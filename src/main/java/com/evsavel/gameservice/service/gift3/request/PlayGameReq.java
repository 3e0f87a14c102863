/*
 * Request body with one string field, which Gson writes as game_id.
 */
package com.evsavel.gameservice.service.gift3.request;

import com.evsavel.gameservice.network.BaseRequest;
import com.google.gson.annotations.SerializedName;

public class PlayGameReq extends BaseRequest {
    @SerializedName("game_id")
    public String gameId;
}
