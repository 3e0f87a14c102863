package com.evsavel.gameservice.service.track.request;

import com.google.gson.annotations.SerializedName;

/**
 * records holds the JSON text of the record list as one string.
 */
public class MultipleRecordReq {
    @SerializedName("stream_name")
    public String streamName;
    @SerializedName("records")
    public String recordListStr;
}
