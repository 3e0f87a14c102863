/*
 * Gives each service a shared way to run a Retrofit call asynchronously and turn its result into
 * one Callback outcome plus a tracking event under the given tag. A 200 response with a body goes
 * to handle and is tracked as a success. Every other result becomes an ActionException, which is
 * passed to exception and tracked as an error.
 */
package com.evsavel.gameservice.base;

import com.evsavel.common.track.TrackCenter;
import com.evsavel.gameservice.network.ActionException;
import com.evsavel.gameservice.network.ErrorCode;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Response;

public abstract class BaseService {

    /**
     * callback may be null; in that case only the tracking events fire.
     */
    protected <T> void enqueueRetrofitCall(Call<T> call, final Callback<T> callback, final String tag) {
        call.enqueue(new retrofit2.Callback<T>() {
                         @Override
                         public void onResponse(Call<T> call, Response<T> response) {
                             // Only a status of exactly 200 counts as success; a 201 or 204 takes
                             // the else branch with an ActionException built from that status
                             // code.
                             if (200 == response.code()) {
                                 if (null != response.body()) {
                                     if (null != callback) {
                                         callback.handle(response.body());
                                     }
                                     TrackCenter.getInstance().onPinNetworkSuccess(tag);
                                 } else {
                                     // A 200 with a null body is reported as ERROR_EMPTY_RETURN,
                                     // so handle never receives null.
                                     ActionException emptyException = new ActionException(ErrorCode.ERROR_EMPTY_RETURN);
                                     TrackCenter.getInstance().onPinNetworkError(tag, emptyException);
                                     if (null != callback) {
                                         callback.exception(emptyException);
                                     }
                                 }
                             } else {
                                 ActionException pinException = new ActionException(response.code());
                                 TrackCenter.getInstance().onPinNetworkError(tag, pinException);
                                 if (null != callback) {
                                     callback.exception(pinException);
                                 }
                             }
                         }

                         @Override
                         public void onFailure(Call<T> call, Throwable t) {
                             // Transport failures are mapped by exception class to the negative
                             // ErrorCode values, keeping the original message; any other Throwable
                             // becomes UNKNOWN_ERROR. Here the callback fires before tracking,
                             // which is the reverse of the order in the HTTP error paths.
                             ActionException ae;
                             if (t instanceof SocketTimeoutException) {
                                 ae = new ActionException(ErrorCode.ERROR_CONNECT_TIMEOUT, t.getMessage());
                             } else if (t instanceof UnknownHostException) {
                                 ae = new ActionException(ErrorCode.ERROR_UNKNOWN_HOST, t.getMessage());
                             } else if (t instanceof ConnectException) {
                                 ae = new ActionException(ErrorCode.ERROR_CONNECT_FAILED, t.getMessage());
                             } else {
                                 ae = new ActionException(ErrorCode.UNKNOWN_ERROR, t.getMessage());
                             }
                             if (null != callback) {
                                 callback.exception(ae);
                             }
                             TrackCenter.getInstance().onPinNetworkError(tag, ae);
                         }
                     }
        );
    }
}
