/*
 * Writes ad SDK values into a separate private preferences file: an init flag, the request
 * parameters as a JSON array, the log priority and per-slot configs. Every write catches its
 * exceptions, so a failure keeps the previous value and does not reach the caller. saveLogPriority
 * and saveSid are package-private and are called from PriorityHandler while it applies fetched
 * configuration.
 */
package com.duapps.ad.environment;

import android.content.Context;
import android.content.SharedPreferences;

import com.duapps.ad.base.AdConfigProvider;
import com.duapps.ad.base.RequestBuilder;
import com.duapps.ad.base.TaskExecutor;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONStringer;

public class VideoPrefs {

    /**
     * Mark the ad network has been initialized.
     */
    public static void markInitialized(final Context context) {
        try {
            context.getSharedPreferences("video_pref_def", Context.MODE_PRIVATE).edit().putInt("du_ad_network_init", 1).apply();
        } catch (Exception exception) {
            // Ignored
        }

        // Parameter building runs on a background executor. The init flag is written first, so it
        // can be set before the parameters are stored.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> listParam = RequestBuilder.buildParams(context, AdConfigProvider.getAppId(context), true);
                saveParams(context, listParam);
            }
        });
    }

    /**
     * Serialises each pair as an object with name and value keys, for example
     * [{"name":"a","value":"1"}], and stores the whole array under one key, replacing the previous
     * list.
     */
    private static void saveParams(Context context, List<NameValuePair> params) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("video_pref_def", Context.MODE_PRIVATE);
            JSONStringer stringer = new JSONStringer();
            JSONStringer array = stringer.array();
            for (NameValuePair param : params) {
                array.object().key("name").value(param.getName()).key("value").value(param.getValue()).endObject();
            }
            array.endArray();
            preferences.edit().putString("key_vsdk_params", stringer.toString()).apply();
        } catch (Exception exception) {
            // Ignored
        }
    }

    static void saveLogPriority(Context context, int logPriority) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("video_pref_def", Context.MODE_PRIVATE);
            preferences.edit().putInt("key_vsdk_log_pt", logPriority).apply();
        } catch (Exception exception) {
            // Ignored
        }
    }

    /**
     * Each slot gets its own key built from its id, so saving the same sid again overwrites its
     * entry while different sids are kept side by side.
     */
    static void saveSid(Context context, int sid, String slotConfig) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("video_pref_def", Context.MODE_PRIVATE);
            preferences.edit().putString("key_vsdk_sid_" + sid, slotConfig).apply();
        } catch (Exception exception) {
            // Ignored
        }
    }
}
