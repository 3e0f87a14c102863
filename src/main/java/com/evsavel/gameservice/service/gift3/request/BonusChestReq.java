/*
 * Request body with one string field, which Gson writes under the JSON key placement_id.
 */
package com.evsavel.gameservice.service.gift3.request;

import com.evsavel.gameservice.network.BaseRequest;
import com.google.gson.annotations.SerializedName;

public class BonusChestReq extends BaseRequest {
    @SerializedName("placement_id")
    public String placementId;
}
