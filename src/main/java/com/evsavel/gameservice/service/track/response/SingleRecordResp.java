/*
 * Reply to a single-record post, holding its sequence number as a string.
 */
package com.evsavel.gameservice.service.track.response;

import com.google.gson.annotations.SerializedName;

public class SingleRecordResp {
    @SerializedName("sequence_number")
    public String sequenceNumber;
}
