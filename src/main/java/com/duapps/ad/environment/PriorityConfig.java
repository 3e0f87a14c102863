/*
 * Holds, for one ad slot, an ordered list of ad source types and a wait time per type in
 * milliseconds. The data comes either from a JSON string stored in AdPrefs or from built-in
 * defaults. load reads the stored string and parses it with fromJson, falling back to
 * createDefault when the string is empty or not valid JSON. getWaitTime then answers lookups,
 * using 2000 ms for any type without an entry.
 */
package com.duapps.ad.environment;

import android.content.Context;
import android.text.TextUtils;

import com.duapps.ad.base.AdPrefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优先级数据
 */
public class PriorityConfig implements Serializable {
    //优先级列表
    public List<String> priorityList = new ArrayList<>();
    //每个类型的等待时间
    public Map<String, Long> waitTimes = new HashMap<>();
    //对应的广告位id
    public int slotId;

    public PriorityConfig() {

    }

    /**
     * 获取等待时间(默认值是2s)
     */
    public long getWaitTime(String type) {
        // containsKey is checked first because unboxing a null from get would throw. Example: with
        // waitTimes {facebook=1500}, "facebook" gives 1500 and "admob" gives 2000.
        return waitTimes.containsKey(type) ? waitTimes.get(type) : 2000L;
    }

    /**
     * json转换为配置数据
     */
    public static PriorityConfig fromJson(JSONObject data) {
        PriorityConfig config = new PriorityConfig();
        // A missing "sid" gives 0, and a missing or empty "priority" array leaves priorityList
        // empty.
        config.slotId = data.optInt("sid");
        JSONArray array = data.optJSONArray("priority");
        if (array != null && array.length() > 0) {
            int count = array.length();
            for (int i = 0; i < count; ++i) {
                // Elements keep their array order, and non-string elements are stored in their
                // string form.
                config.priorityList.add(array.optString(i));
            }
        }
        // Wait times are stored only for listed types. A type missing from "wt", or every type when
        // there is no "wt", gets 2000 ms, and duplicate types share one entry.
        JSONObject times = data.optJSONObject("wt");
        for (String type : config.priorityList) {
            config.waitTimes.put(type, times != null ? times.optLong(type, 2000L) : 2000L);
        }
        return config;
    }

    public static PriorityConfig load(Context context, int slotId, boolean isAdmobOnly) {
        String data = AdPrefs.getPriorityConfig(context, slotId);
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject json = new JSONObject(data);
                return fromJson(json);
            }
        } catch (JSONException e) {
            //当作没有配置数据处理
        }
        // Reached when nothing is stored for the slot or the stored text is not valid JSON.
        // fromJson itself uses only opt accessors and does not throw JSONException.
        return createDefault(slotId, isAdmobOnly);
    }

    /**
     * 创建默认数据
     */
    public static PriorityConfig createDefault(int slotId, boolean isAdmobOnly) {
        // facebook and download always come first, and isAdmobOnly appends admob, dlh and inmobi
        // for five entries in total. Every default wait time is 2000 ms, matching getWaitTime's
        // fallback. The capacity 2 is only an initial size.
        PriorityConfig config = new PriorityConfig();
        config.slotId = slotId;
        List<String> p = new ArrayList<>(2);
        config.priorityList = p;
        p.add("facebook");
        p.add("download");
        if (isAdmobOnly) {
            p.add("admob");
            p.add("dlh");
            p.add("inmobi");
        }
        Map<String, Long> t = new HashMap<>(2);
        config.waitTimes = t;
        t.put("facebook", 2000L);
        t.put("download", 2000L);

        if (isAdmobOnly) {
            t.put("dlh", 2000L);
            t.put("inmobi", 2000L);
            t.put("admob", 2000L);
        }
        return config;
    }
}
