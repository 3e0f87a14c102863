package com.evsavel.gameservice.service.user.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * One ad platform's config: a lower priority loads first; platform_bundle holds app_id and
 * max_impression_count; placement_map maps placement keys to the platform's placement ids.
 */
public class AdPlatformConfig {
    @SerializedName("priority")
    public int priority;
    @SerializedName("enable")
    public boolean enable;
    @SerializedName("platform_bundle")
    public Map<String, String> platformBundle;
    @SerializedName("placement_map")
    public Map<String, String> placementMap;
}
