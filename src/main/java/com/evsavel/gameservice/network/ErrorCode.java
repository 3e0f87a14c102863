/*
 * Holds the client-side error codes and resolves any code, whether one of these or an HTTP status,
 * to a message from string resources.
 */
package com.evsavel.gameservice.network;

import android.content.res.Resources;

import com.evsavel.adslibrary.R;
import com.evsavel.gameservice.base.MobileSDKInitalCache;

public final class ErrorCode {
    private ErrorCode() {
    }

    public static final int ERROR_OK = 0;
    public static final int ERROR_CONNECT_TIMEOUT = -2;
    public static final int ERROR_CONNECT_FAILED = -3;
    public static final int ERROR_UNKNOWN_HOST = -4;
    public static final int ERROR_EMPTY_RETURN = -6;
    public static final int UNKNOWN_ERROR = -999;

    public static String getErrorMsg(int errCode) {
        Resources res = MobileSDKInitalCache.getInstance().getCtx().getResources();
        // The resource name comes from the code: -3 gives error__3 and 404 gives error_404. A name
        // with no match (getIdentifier returns 0) falls back to error_999's text with the code
        // appended, for example "(404)".
        String err = errCode < 0 ? "_" + Math.abs(errCode) : String.valueOf(errCode);
        int resId = res.getIdentifier("error_" + err, "string", MobileSDKInitalCache.getInstance().getCtx().getPackageName());
        return resId == 0 ? res.getString(R.string.error_999) + "(" + errCode + ")" : res.getString(resId);
    }
}
