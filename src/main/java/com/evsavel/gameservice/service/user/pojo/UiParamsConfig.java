/*
 * UI flags from the config; if is_not_show_ad_words is missing, Gson leaves the field false.
 */
package com.evsavel.gameservice.service.user.pojo;

import com.google.gson.annotations.SerializedName;

public class UiParamsConfig {
    @SerializedName("is_not_show_ad_words")
    public boolean isNotShowAdWords;
}
