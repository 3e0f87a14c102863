/*
 * Stands in for the DU ad SDK (com.duapps.ad): handed to an ad that resolves its click URL itself;
 * the callers here only pass it on.
 */
package com.duapps.ad;

public interface DuClickCallback {
}
