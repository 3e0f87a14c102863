/*
 * Gson-mapped holder for three ad strings, each field read from the same-named JSON key.
 */
package com.evsavel.bridge.pojo;

import com.google.gson.annotations.SerializedName;

public class AdDisplayInfo {

    @SerializedName("adPlace")
    public String adPlace;
    @SerializedName("adStyle")
    public String adStyle;
    @SerializedName("showPlace")
    public String showPlace;
}
