/*
 * Retrofit interface for the tracking stream. One call posts a single record and the other a
 * batch; each request carries a stream name, and each JSON reply maps to its own response class.
 */
package com.evsavel.gameservice.service.track;

import com.evsavel.gameservice.service.track.request.MultipleRecordReq;
import com.evsavel.gameservice.service.track.request.SingleRecordReq;
import com.evsavel.gameservice.service.track.response.MultipleRecordResp;
import com.evsavel.gameservice.service.track.response.SingleRecordResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

interface RetroTrackService {

    @POST("/stream/record")
    Call<SingleRecordResp> singleRecord(@Body SingleRecordReq singleRecordReq);

    @POST("/stream/records")
    Call<MultipleRecordResp> multipleRecord(@Body MultipleRecordReq multipleRecordReq);
}
