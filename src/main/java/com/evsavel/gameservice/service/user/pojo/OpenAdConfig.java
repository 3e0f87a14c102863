/*
 * Gson-mapped open-ad settings: a flag and two waiting times, which default to false and 0 when
 * absent.
 */
package com.evsavel.gameservice.service.user.pojo;

import com.google.gson.annotations.SerializedName;

public class OpenAdConfig {
    @SerializedName("enable")
    public boolean enable;
    @SerializedName("load_waiting_time")
    public long loadWaitingTime;
    @SerializedName("display_waiting_time")
    public long displayWaitingTime;
}
