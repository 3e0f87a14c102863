/*
 * Stands in for the DU ad SDK (com.duapps.ad): the app id, the slots in use and the ad server's
 * address, which is the setting (system property) duad.server, e.g. http://127.0.0.1:PORT/.
 */
package com.duapps.ad.base;

import android.content.Context;

import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdConfigProvider {

    private static AdConfigProvider instance;
    private final Set<Integer> slotIds = new LinkedHashSet<>();
    private Context context;

    public static synchronized AdConfigProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigProvider();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** The string resource duapp_app_id of the app. */
    public static String getAppId(Context context) {
        int id = context.getResources().getIdentifier("duapp_app_id", "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static String getServerUrl() {
        return System.getProperty("duad.server", "");
    }

    /** Where a slot's ad list is asked for. */
    public String getConfigUrl() {
        return getServerUrl() + "adunion/slot/ads?";
    }

    /** Slots are added by the ad managers that use them. */
    public void addSlot(int sid) {
        synchronized (slotIds) {
            slotIds.add(sid);
        }
    }

    public Set<Integer> getSlotIds() {
        synchronized (slotIds) {
            return new LinkedHashSet<>(slotIds);
        }
    }

    public boolean isSlotEnabled(int sid) {
        synchronized (slotIds) {
            return slotIds.contains(sid);
        }
    }

    /** The slot's Facebook placement, "fbid" of its config from the server; empty when none. */
    public String getPlacementId(int sid) {
        try {
            return new JSONObject(AdPrefs.getPriorityConfig(context, sid)).optString("fbid");
        } catch (Exception e) {
            return "";
        }
    }
}
