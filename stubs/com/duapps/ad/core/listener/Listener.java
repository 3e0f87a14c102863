/*
 * Stands in for the DU ad SDK (com.duapps.ad): the type ListenerManager registers.
 */
package com.duapps.ad.core.listener;

public interface Listener {
}
