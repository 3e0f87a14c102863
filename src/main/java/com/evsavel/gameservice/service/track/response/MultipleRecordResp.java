/*
 * Reply to a batch post: the number of records sent and the number that failed.
 */
package com.evsavel.gameservice.service.track.response;

import com.google.gson.annotations.SerializedName;

public class MultipleRecordResp {
    @SerializedName("record_count")
    public int recordCount;
    @SerializedName("failed_record_count")
    public int failedRecordCount;
}
