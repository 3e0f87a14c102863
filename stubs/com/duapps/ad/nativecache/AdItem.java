/*
 * Stands in for the DU ad SDK (com.duapps.ad): one ad of the DU ad server, item "index" of the
 * answer group's "ads" array: {"id", "pkg", "title", "desc", "icon", "image", "cta", "url",
 * "rating", "rank", "status" (default 1), "html", "clickHtml", "noLoad"}.
 */
package com.duapps.ad.nativecache;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdItem {
    public final int slotId;
    /** The log id of the answer that brought the ad. */
    public final String requestId;
    public final long adId;
    public final String packageName;
    public final String title;
    public final String description;
    public final String iconUrl;
    public final String imageUrl;
    public final String callToAction;
    public final String clickUrl;
    public final float rating;
    public final int inctRank;
    public final int status;
    public final boolean noLoad;
    public boolean clickHandled;
    private final String html;
    private final String clickHtml;
    private final long timestamp;

    public AdItem(String placementId, int slotId, String requestKey, String logId, int index, JSONObject group, long timestamp) {
        JSONArray ads = group.optJSONArray("ads");
        JSONObject ad = ads == null || ads.optJSONObject(index) == null ? new JSONObject() : ads.optJSONObject(index);
        this.slotId = slotId;
        this.requestId = logId;
        this.timestamp = timestamp;
        adId = ad.optLong("id");
        packageName = ad.optString("pkg", null);
        title = ad.optString("title", null);
        description = ad.optString("desc", null);
        iconUrl = ad.optString("icon", null);
        imageUrl = ad.optString("image", null);
        callToAction = ad.optString("cta", null);
        clickUrl = ad.optString("url", null);
        rating = (float) ad.optDouble("rating", 0);
        inctRank = ad.optInt("rank", -1);
        status = ad.optInt("status", 1);
        html = ad.optString("html");
        clickHtml = ad.optString("clickHtml");
        noLoad = ad.optBoolean("noLoad");
    }

    /** An ad is shown for one hour after it was fetched. */
    public boolean isValid() {
        long age = System.currentTimeMillis() - timestamp;
        return age >= 0 && age < 60 * 60 * 1000;
    }

    public String getHtml(AdActionType type) {
        return type == AdActionType.Click ? clickHtml : html;
    }

    public String getClickHtml() {
        return clickHtml;
    }
}
