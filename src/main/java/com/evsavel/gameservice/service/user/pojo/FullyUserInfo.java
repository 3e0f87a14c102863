package com.evsavel.gameservice.service.user.pojo;

import com.google.gson.annotations.SerializedName;

public class FullyUserInfo {
    @SerializedName("user_id")
    public String userId;
    /**
     * User type; "m" is a money user.
     */
    @SerializedName("ut")
    public String ut;
}
