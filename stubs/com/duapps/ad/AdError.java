/*
 * Stands in for the DU ad SDK (com.duapps.ad): an ad load error with its code and message, which
 * the app hands on without reading them.
 */
package com.duapps.ad;

public class AdError {
    public static final AdError UNKNOW_ERROR = new AdError(2001, "unknown error");
    public static final AdError NO_FILL = new AdError(1001, "no fill");

    public AdError(int code, String message) {
    }
}
