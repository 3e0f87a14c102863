/*
 * Gson-mapped placement id and cache count; cacheCount stays 0 when its key is absent.
 */
package com.evsavel.gameservice.service.user.pojo;

import com.google.gson.annotations.SerializedName;

public class DuOfferConfig {
    @SerializedName("placement_id")
    public String placementId;
    @SerializedName("cache_count")
    public int cacheCount;
}
