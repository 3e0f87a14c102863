/*
 * Stands in for the DU ad SDK (com.duapps.ad): an ad load error with its code and message.
 */
package com.duapps.ad;

public class AdError {
    public static final AdError UNKNOW_ERROR = new AdError(2001, "unknown error");
    public static final AdError NO_FILL = new AdError(1001, "no fill");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
