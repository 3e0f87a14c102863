/*
 * Stands in for the DU ad SDK (com.duapps.ad): the SDK's settings, kept in the SharedPreferences
 * file "du_ad_prefs". A slot's config (saveSlotConfig) is its priority config (getPriorityConfig),
 * and the priority browsers (setPriorityBrowsers) are the browser packages
 * (getBrowserPackagesJson).
 */
package com.duapps.ad.base;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("du_ad_prefs", Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public static void initialize(Context context) {
        put(context, "enabled", true);
    }

    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean("enabled", false);
    }

    // Environment checks: all three run unless switched off; no skip flag and no interval by default.
    public static boolean isCheckFlagged(Context context) {
        return prefs(context).getBoolean("check_flag", false);
    }

    public static long getLastCheckTime(Context context) {
        return prefs(context).getLong("last_check_time", 0L);
    }

    public static long getCheckInterval(Context context) {
        return prefs(context).getLong("check_interval", 0L);
    }

    public static boolean isProxyCheckEnabled(Context context) {
        return prefs(context).getBoolean("proxy_check", true);
    }

    public static boolean isRootCheckEnabled(Context context) {
        return prefs(context).getBoolean("root_check", true);
    }

    public static boolean isEmulatorCheckEnabled(Context context) {
        return prefs(context).getBoolean("emulator_check", true);
    }

    // Times. The reset methods store the current time.
    public static long getFirstLaunchTime(Context context) {
        return prefs(context).getLong("first_launch_time", 0L);
    }

    public static void setFirstLaunchTime(Context context, long time) {
        put(context, "first_launch_time", time);
    }

    public static long getLastSyncTime(Context context) {
        return prefs(context).getLong("last_sync_time", 0L);
    }

    public static void resetSyncTime(Context context) {
        put(context, "last_sync_time", System.currentTimeMillis());
    }

    /** 0 turns prefetching off. */
    public static long getPrefetchInterval(Context context) {
        return prefs(context).getLong("prefetch_interval", 0L);
    }

    public static long getLastPrefetchTime(Context context) {
        return prefs(context).getLong("last_prefetch_time", 0L);
    }

    public static void resetPrefetchTime(Context context) {
        put(context, "last_prefetch_time", System.currentTimeMillis());
    }

    public static int getLastRefreshTime(Context context) {
        return prefs(context).getInt("last_refresh_time", 0);
    }

    public static void setLastRefreshTime(Context context, int time) {
        put(context, "last_refresh_time", time);
    }

    public static void setServerTime(Context context, long time) {
        put(context, "server_time", time);
    }

    public static int getDefaultSlotId(Context context) {
        return prefs(context).getInt("default_slot_id", 0);
    }

    /** Sent as If-None-Match with the config request; empty sends none. */
    public static String getRequestKey(Context context) {
        return prefs(context).getString("request_key", "");
    }

    public static void saveSlotConfig(Context context, int sid, String config) {
        put(context, "slot_config_" + sid, config);
    }

    public static String getPriorityConfig(Context context, int sid) {
        return prefs(context).getString("slot_config_" + sid, null);
    }

    public static void setPriorityBrowsers(Context context, String json) {
        put(context, "priority_browsers", json);
    }

    public static String getBrowserPackagesJson(Context context) {
        return prefs(context).getString("priority_browsers", null);
    }

    // The server config that PriorityHandler.applyConfig stores.
    public static void setStartPkgTime(Context context, int ms) {
        put(context, "start_pkg_time", ms);
    }

    public static void setLogPriority(Context context, int priority) {
        put(context, "log_priority", priority);
    }

    public static void setImId(Context context, String imId) {
        put(context, "im_id", imId);
    }

    public static void setTtsCacheTime(Context context, long ms) {
        put(context, "tts_cache_time", ms);
    }

    public static void setTcppCacheTime(Context context, long ms) {
        put(context, "tcpp_cache_time", ms);
    }

    public static void setTcppPullTime(Context context, int value) {
        put(context, "tcpp_pull_time", value);
    }

    public static void setTcppTctp(Context context, int value) {
        put(context, "tcpp_tctp", value);
    }

    public static void setFbct(Context context, int value) {
        put(context, "fbct", value);
    }

    public static void setAllowC(Context context, boolean allow) {
        put(context, "allow_c", allow);
    }

    public static void setAllowT(Context context, boolean allow) {
        put(context, "allow_t", allow);
    }

    public static void setAllowS(Context context, boolean allow) {
        put(context, "allow_s", allow);
    }

    public static void setNuInterval(Context context, long ms) {
        put(context, "nu_interval", ms);
    }

    public static void setPackageName(Context context, String pk) {
        put(context, "pk", pk);
    }

    public static void setLocation(Context context, String location) {
        put(context, "location", location);
    }

    public static void setSus(Context context, boolean sus) {
        put(context, "sus", sus);
    }

    public static void setExchange(Context context, String exchange) {
        put(context, "exchange", exchange);
    }

    public static void setSwitchOne(Context context, boolean on) {
        put(context, "switch_1", on);
    }

    public static void setSwitchTwo(Context context, boolean on) {
        put(context, "switch_2", on);
    }

    public static void setSwitchThree(Context context, boolean on) {
        put(context, "switch_3", on);
    }

    public static void setSwitchFour(Context context, boolean on) {
        put(context, "switch_4", on);
    }

    public static void setImpLimit(Context context, int limit) {
        put(context, "imp_limit", limit);
    }

    public static void setItwdp(Context context, boolean itwdp) {
        put(context, "itwdp", itwdp);
    }
}
