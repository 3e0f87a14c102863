/*
 * Single-method callback interface whose onRetry takes no arguments and returns nothing.
 */
package com.evsavel.common.util;

public interface OnRetryIfunApiCall {
    void onRetry();
}
