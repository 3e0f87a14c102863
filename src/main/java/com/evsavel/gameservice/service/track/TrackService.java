/*
 * Sends analytics records to a fixed tracking host over NoEncryptClient, apart from the gift3
 * server address. Each public method passes the caller's record string unchanged in a request
 * tagged with the same stream name. It enqueues the request through BaseService, so callers
 * receive parsed SingleRecordResp or MultipleRecordResp objects.
 */
package com.evsavel.gameservice.service.track;

import com.evsavel.gameservice.base.BaseService;
import com.evsavel.gameservice.base.Callback;
import com.evsavel.gameservice.network.NoEncryptClient;
import com.evsavel.gameservice.service.track.request.MultipleRecordReq;
import com.evsavel.gameservice.service.track.request.SingleRecordReq;
import com.evsavel.gameservice.service.track.response.MultipleRecordResp;
import com.evsavel.gameservice.service.track.response.SingleRecordResp;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class TrackService extends BaseService {

    private RetroTrackService retroTrackService;

    public TrackService() {
        // Scalars is listed first but only handles String and primitive types, so Gson converts
        // the record request and response classes.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://bi.analytics.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(NoEncryptClient.getClient())
                .build();
        retroTrackService = retrofit.create(RetroTrackService.class);
    }

    /**
     * 向数据埋点接口提交单条记录。
     */
    public void singleRecord(String record, Callback<SingleRecordResp> callback) {
        SingleRecordReq singleRecordReq = new SingleRecordReq();
        // Both methods set this identical stream name, so single and batched records carry the
        // same stream.
        singleRecordReq.streamName = "gift-app-monetization-data-analysis";
        singleRecordReq.recordStr = record;
        Call<SingleRecordResp> singleRecordRespCall = retroTrackService.singleRecord(singleRecordReq);
        enqueueRetrofitCall(singleRecordRespCall, callback, "singleRecord");
    }


    /**
     * 向数据埋点接口提交多条记录，recordList 为记录列表的 JSON 字符串。
     */
    public void multipleRecord(String recordList, Callback<MultipleRecordResp> callback) {
        MultipleRecordReq multipleRecordReq = new MultipleRecordReq();
        multipleRecordReq.streamName = "gift-app-monetization-data-analysis";
        // The list is sent as one string as given, not as an array built here.
        multipleRecordReq.recordListStr = recordList;
        Call<MultipleRecordResp> multipleRecordRespCall = retroTrackService.multipleRecord(multipleRecordReq);
        enqueueRetrofitCall(multipleRecordRespCall, callback, "multipleRecord");

    }
}
