/*
 * Stands in for the DU ad SDK (com.duapps.ad): its statistics. Each event is logged and kept, in
 * order, as one line "name value..." in records (the SDK's upload is not rebuilt).
 */
package com.duapps.ad.stats;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdStats {

    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    static void record(String name, Object... values) {
        StringBuilder line = new StringBuilder(name);
        for (Object value : values) {
            line.append(' ').append(value);
        }
        Log.d("DuAdStats", line.toString());
        records.add(line.toString());
    }

    public static void logCollect(Context context, String result, int sid) {
        record("collect", result, sid);
    }

    public static void logFbCollect(Context context, String result, int sid) {
        record("fbCollect", result, sid);
    }

    public static void logPollResult(Context context, String result, int sid) {
        record("poll", result, sid);
    }

    public static void logCacheEmpty(Context context, int sid) {
        record("cacheEmpty", sid);
    }

    public static void logEmptyResult(Context context, int sid) {
        record("emptyResult", sid);
    }

    public static void logLoadResult(Context context, int sid, int code, long ms) {
        record("load", sid, code, ms);
    }

    public static void reportFetchResult(Context context, int code, long ms) {
        record("fetch", code, ms);
    }

    public static void reportEnvironmentCheck(Context context, int type, String tag, int pkgInfoFlag) {
        record("envCheck", type, tag, pkgInfoFlag);
    }

    public static void reportEmulatorCheck(Context context, int code, String detail) {
        record("emulator", code, detail);
    }
}
