/*
 * Stands in for the DU ad SDK (com.duapps.ad): which of an ad's pages a WebPageLoader loads.
 */
package com.duapps.ad.nativecache;

public enum AdActionType {
    Impression, Click
}
