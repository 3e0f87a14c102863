/*
 * Parses one ad-server JSON reply into AdItems tagged with placement, slot, request key, log id
 * and fetch time. Only the first group in "list" is read, and one AdItem is built for each entry
 * of that group's "ads" array, given its index and the whole group.
 */
package com.duapps.ad.nativecache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdResponse {

	public String placementId;
	public int slotId;
	public String requestKey;
	public long timestamp;

	public String logId;

	public final List<AdItem> ads = new ArrayList<AdItem>();

	public AdResponse(String placementId, int slotId, String requestKey, JSONObject res, long timestamp) {
		this.placementId = placementId;
		this.slotId = slotId;
		this.requestKey = requestKey;
		this.timestamp = timestamp;

		// A null body, one for another slot, or one without "list" or "ads" leaves ads empty.
		if (res == null || slotId != res.optInt("sId")) {
			return;
		}

		// Read only after the slot check passes, so logId stays null for rejected bodies.
		logId = res.optString("logId");

		JSONArray list = res.optJSONArray("list");

		if (list != null && list.length() != 0) {
			JSONObject group = list.optJSONObject(0);
			if (group != null) {
				JSONArray ads = group.optJSONArray("ads");
				for (int i = 0; ads != null && i < ads.length(); ++i) {
					this.ads.add(new AdItem(placementId, slotId, requestKey, logId, i, group, timestamp));
				}
			}
		}
	}
}
