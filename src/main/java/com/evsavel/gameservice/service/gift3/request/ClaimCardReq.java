/*
 * Request body with one string field, which Gson writes as card_id.
 */
package com.evsavel.gameservice.service.gift3.request;

import com.evsavel.gameservice.network.BaseRequest;
import com.google.gson.annotations.SerializedName;

public class ClaimCardReq extends BaseRequest {
    @SerializedName("card_id")
    public String cardId;
}
