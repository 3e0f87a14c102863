/*
 * Stands in for the DU ad SDK (com.duapps.ad): progress of one AdLoader request.
 */
package com.duapps.ad.base;

public interface AdLoadCallback<T> {
    void onStart();

    void onSuccess(int code, T result);

    void onFailed(int code, String msg);
}
