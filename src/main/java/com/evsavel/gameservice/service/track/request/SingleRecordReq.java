/*
 * Body with a stream name and one record, both plain JSON strings.
 */
package com.evsavel.gameservice.service.track.request;

import com.google.gson.annotations.SerializedName;

public class SingleRecordReq {
    @SerializedName("stream_name")
    public String streamName;
    @SerializedName("record")
    public String recordStr;
}
