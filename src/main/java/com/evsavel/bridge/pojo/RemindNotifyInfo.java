/*
 * Gson-mapped reminder: type, description from JSON key "desc", and a long time.
 */
package com.evsavel.bridge.pojo;

import com.google.gson.annotations.SerializedName;

public class RemindNotifyInfo {

    @SerializedName("remind_type")
    public String remindType;

    @SerializedName("desc")
    public String chestDesc;

    @SerializedName("time")
    public long time;
}
