/*
 * Holds one placement id string, which Gson writes and reads under the key pid.
 */
package com.evsavel.offer;

import com.google.gson.annotations.SerializedName;

public class DuappPidInfo {
    @SerializedName("pid")
    public String duappPlacementId;

    public DuappPidInfo(String pid) {
        this.duappPlacementId = pid;
    }
}
