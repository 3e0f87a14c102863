package com.evsavel.gameservice.service.user.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Gson-mapped config sent by the game at login. Missing objects stay null.
 */
public class RemoteConfig {
    @SerializedName("misc_config")
    public MiscConfig miscConfig;

    // native ad platform configs, keyed by platform name
    @SerializedName("native_ads_configs")
    public Map<String, AdPlatformConfig> nativeAdsConfigs;

    @SerializedName("ui_params_config")
    public UiParamsConfig uiParamsConfig;
}
