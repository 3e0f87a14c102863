/*
 * Stands in for the DU ad SDK (com.duapps.ad): the video controller of a video ad; the native ads
 * here have none.
 */
package com.duapps.ad.entity.video;

public interface DuVideoController {
}
