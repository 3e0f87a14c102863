/*
 * Request body with two string fields that Gson writes as box_style and reward_list.
 */
package com.evsavel.gameservice.service.gift3.request;

import com.google.gson.annotations.SerializedName;

public class BoxRewardReq {
    @SerializedName("box_style")
    public String box_style;
    @SerializedName("reward_list")
    public String reward_list;

}
