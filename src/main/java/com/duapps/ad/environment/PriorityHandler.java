/*
 * Schedules and runs the periodic sync of slot priority configuration and the recurring ad
 * prefetch. scheduleSync posts message 5 after whatever remains of a six-hour window since the
 * last sync, and posts message 7 at once. handleMessage reschedules both, so one call keeps both
 * cycles going. Message 5 runs FetchTask, which builds a query from the app id and the configured
 * slot ids and requests the priority endpoint. On HTTP 200 it stores the returned settings through
 * applyConfig and saves per-slot configs in AdPrefs and VideoPrefs. Message 7 asks
 * PrefetchDispatcher to prefetch while a positive prefetch interval is stored.
 */
package com.duapps.ad.environment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;

import com.duapps.ad.base.AdConfigProvider;
import com.duapps.ad.base.AdPrefs;
import com.duapps.ad.base.CryptoUtil;
import com.duapps.ad.base.HttpClient;
import com.duapps.ad.base.RequestBuilder;
import com.duapps.ad.base.TaskExecutor;
import com.duapps.ad.core.util.CommonUtils2;
import com.duapps.ad.stats.AdStats;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriorityHandler extends Handler {

    private static final String TAG = PriorityHandler.class.getSimpleName();
    /**
     * The endpoint base ends with '?' so the encoded query can be appended directly.
     * setEnvironment changes it for later fetches.
     */
    private static String apiUrl = "https://api.example/adunion/slot/getSrcPrio?";
    private Context context;

    /**
     * Any value other than the three handled leaves the current endpoint unchanged.
     */
    public static void setEnvironment(String environment) {
        if ("prod".equals(environment)) {
            apiUrl = "https://api.example/adunion/slot/getSrcPrio?";
        } else if ("dev".equals(environment) || "test".equals(environment)) {
            apiUrl = "http://sandbox.example:8124/adunion/slot/getSrcPrio?";
        }
    }

    public PriorityHandler(Context context) {
        this.context = context;
        // The first launch time is stored only when none is recorded, which keeps the earliest
        // value across handler instances. The value comes from elapsedRealtime, time since boot,
        // not wall-clock time.
        recordFirstLaunch();
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case 5:
                // Dropping queued copies keeps a single pending fetch cycle even if scheduleSync
                // is called again.
                removeMessages(5);
                FetchTask fetchTask = new FetchTask(context);
                // Network I/O must not run on the Android main thread, so on the main looper the
                // task goes to the executor. On any other looper it is posted to this handler's
                // own thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    TaskExecutor.getInstance().execute(fetchTask);
                } else {
                    post(fetchTask);
                }
                // Reschedules itself every six hours (21,600,000 ms), whatever the fetch outcome.
                sendEmptyMessageDelayed(5, 6 * 60 * 60 * 1000);
                break;
            case 7:
                removeMessages(7);
                long prefetchInterval = AdPrefs.getPrefetchInterval(context);
                // A zero or negative interval ends the cycle until another message 7 arrives, for
                // example from scheduleSync.
                if (prefetchInterval > 0) {
                    PrefetchDispatcher.getInstance(context).start(null);
                    sendEmptyMessageDelayed(7, prefetchInterval);
                }
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

    private void recordFirstLaunch() {
        if (AdPrefs.getFirstLaunchTime(context) == 0L) {
            AdPrefs.setFirstLaunchTime(context, SystemClock.elapsedRealtime());
        }
    }

    /**
     * Does nothing offline. Example: a last sync 2 hours ago gives a 4-hour delay before the first
     * fetch, while 7 hours ago gives 0 and fetches at once. A last-sync time in the future resets
     * the stored time and schedules nothing on this call.
     */
    public void scheduleSync() {
        if (CommonUtils2.isNetworkConnected(context)) {
            long lastSyncTime = AdPrefs.getLastSyncTime(context);
            long current = System.currentTimeMillis();
            long elapsed = current - lastSyncTime;
            if (elapsed < 0) {
                AdPrefs.resetSyncTime(context);
            } else {
                long delay = 0L;
                if (elapsed <= (6 * 60 * 60 * 1000)) {
                    delay = (6 * 60 * 60 * 1000) - elapsed;
                }
                sendEmptyMessageDelayed(5, delay);
                sendEmptyMessage(7);
            }
        }
    }

    /**
     * Reads settings from the datas object and writes them to AdPrefs. getInt on logPriority
     * throws JSONException when the key is missing or not numeric, which stops before any later
     * setting is written.
     */
    public static void applyConfig(Context context, JSONObject config) throws JSONException {
        int startPkgTime = -1;
        if (config.has("start_pkg_time")) {
            // start_pkg_time arrives in seconds and is stored in milliseconds, for example 30
            // becomes 30000. -1 is stored when the key is absent.
            startPkgTime = config.optInt("start_pkg_time") * 1000;
        }
        AdPrefs.setStartPkgTime(context, startPkgTime);

        int logPriority = config.getInt("logPriority");
        AdPrefs.setLogPriority(context, logPriority);
        VideoPrefs.saveLogPriority(context, logPriority);

        String imId = config.optString("imId");
        // imId arrives Base64-encoded and encrypted. If decoding or decrypting fails, the raw
        // string is stored instead.
        try {
            byte[] decodeImId = Base64.decode(imId.getBytes(), Base64.DEFAULT);
            imId = new String(CryptoUtil.decrypt("YOUR_16BYTE_KEY_", "YOUR_16BYTE_KEY_", decodeImId));
        } catch (Exception e) {
            // Ignored
        }
        AdPrefs.setImId(context, imId);

        long ttsCacheTime;
        int ttsMinutes = config.optInt("ttsCacheTime");
        // Converts minutes to milliseconds, for example 5 becomes 300000. Zero or negative values
        // are stored as 0.
        ttsCacheTime = ttsMinutes > 0 ? ttsMinutes * 60 * 1000L : 0;
        AdPrefs.setTtsCacheTime(context, ttsCacheTime);

        long tcppCacheTime = config.optLong("tcppCacheTime", 0);
        // Unlike ttsCacheTime, a negative value here is stored as given instead of being turned
        // into 0.
        tcppCacheTime = tcppCacheTime > 0 ? tcppCacheTime * 60 * 1000 : tcppCacheTime;
        AdPrefs.setTcppCacheTime(context, tcppCacheTime);

        if (config.has("tcppPullTime")) {
            int tcppPullTime = config.getInt("tcppPullTime");
            // Values from 1 to 29 are ignored and the previously stored pull time is kept.
            if (tcppPullTime == 0 || tcppPullTime >= 30) {
                AdPrefs.setTcppPullTime(context, tcppPullTime);
            }
        }

        int fbct = config.optInt("fbct", 0);
        // fbct is written only when positive, so 0 or a missing key keeps the stored value.
        if (fbct > 0) {
            AdPrefs.setFbct(context, fbct);
        }

        // These flags count as allowed when their keys are absent.
        boolean c = config.optInt("isAllowC", 1) > 0;
        boolean t = config.optInt("isAllowT", 1) > 0;
        boolean s = config.optInt("isAllowS", 1) > 0;
        long nuInterval = config.optLong("nuInterval", 0L);
        // Converts minutes to milliseconds, with a 240-minute (14,400,000 ms) default when the
        // value is missing or not positive. For example, 30 becomes 1,800,000.
        nuInterval = nuInterval <= 0L ? 240 * 60 * 1000 : nuInterval * 60 * 1000;
        AdPrefs.setAllowC(context, c);
        AdPrefs.setAllowT(context, t);
        AdPrefs.setAllowS(context, s);
        AdPrefs.setNuInterval(context, nuInterval);

        JSONArray priorityBrowsers = config.optJSONArray("priorityBrowsers");
        // An absent or empty array leaves the previously stored list untouched.
        if (priorityBrowsers != null && priorityBrowsers.length() > 0) {
            AdPrefs.setPriorityBrowsers(context, priorityBrowsers.toString());
        }

        String pk = config.optString("pk");
        AdPrefs.setPackageName(context, pk);
        String location = config.optString("location");
        AdPrefs.setLocation(context, location);

        boolean isSus = config.optInt("isSus", 1) > 0;
        AdPrefs.setSus(context, isSus);

        String exg = config.optString("exg");
        AdPrefs.setExchange(context, exg);

        // tps is a string of flag characters, one per switch, and defaults to "1000" when missing.
        String tps = config.optString("tps", "1000");
        applySwitches(tps, context);

        JSONObject pInfo = config.optJSONObject("pInfo");
        if (pInfo != null) {
            int implimit = pInfo.optInt("implimit");
            // Negative limits are clamped to 0.
            implimit = implimit < 0 ? 0 : implimit;
            AdPrefs.setImpLimit(context, implimit);

            boolean itwdp = pInfo.optInt("itwdp", 1) > 0;
            AdPrefs.setItwdp(context, itwdp);
        }
    }

    /**
     * Only the first four characters count. A shorter string is replaced by "1000" so charAt
     * cannot go out of range. Any character other than '1' means off, so "0110" turns on switches
     * two and three only.
     */
    private static void applySwitches(String switches, Context context) {
        if (switches.length() < 4) {
            switches = "1000";
        }
        boolean isSwitchOneOpen = switches.charAt(0) == '1';
        AdPrefs.setSwitchOne(context, isSwitchOneOpen);
        boolean isSwitchTwoOpen = switches.charAt(1) == '1';
        AdPrefs.setSwitchTwo(context, isSwitchTwoOpen);
        boolean isSwitchThreeOpen = switches.charAt(2) == '1';
        AdPrefs.setSwitchThree(context, isSwitchThreeOpen);
        boolean isSwitchFourOpen = switches.charAt(3) == '1';
        AdPrefs.setSwitchFour(context, isSwitchFourOpen);
    }

    private static class FetchTask implements Runnable {

        private Context context;

        public FetchTask(Context context) {
            this.context = context;
        }

        private void handleResponse(JSONObject json) throws JSONException {
            JSONObject datas;
            // datas may arrive as an encrypted string. If reading or decrypting it fails, it is
            // read as a plain JSON object instead, and a JSONException from that fallback
            // propagates to the response callback.
            try {
                String encoded = json.getString("datas");
                String decoded = CommonUtils2.decryptOnlineStatus(encoded);
                datas = new JSONObject(decoded);
            } catch (Exception e) {
                datas = json.getJSONObject("datas");
            }

            applyConfig(context, datas);

            // getJSONArray throws if list is absent, and by then applyConfig has already stored
            // the top-level settings.
            JSONArray array = datas.getJSONArray("list");
            int total = array.length();
            for (int i = 0; i < total; i++) {
                JSONObject config = array.optJSONObject(i);
                if (config != null) {
                    int sid = config.optInt("sid");
                    String str = config.toString();
                    AdPrefs.saveSlotConfig(context, sid, str);
                    // Every slot config is stored in AdPrefs, but only slots reported as enabled
                    // are also copied into VideoPrefs.
                    if (AdConfigProvider.getInstance(context).isSlotEnabled(sid)) {
                        VideoPrefs.saveSid(context, sid, str);
                    }
                }
            }

            int tctp = datas.optInt("tcppTctp");
            AdPrefs.setTcppTctp(context, tctp);
            // The sync time is reset only once the whole response has been applied without a
            // JSONException.
            AdPrefs.resetSyncTime(context);
        }

        @Override
        public void run() {
            // Start time used for the duration reported with each fetch result.
            long startTime = SystemClock.elapsedRealtime();
            try {
                List<NameValuePair> params = RequestBuilder.buildParams(context, AdConfigProvider.getAppId(context), true);
                Set<Integer> sids = AdConfigProvider.getInstance(context).getSlotIds();
                StringBuilder builder = new StringBuilder();
                for (Integer sid : sids) {
                    builder.append(sid);
                    builder.append(",");
                }
                String slotIds = builder.toString();
                // Strips the trailing comma, so "3,7," becomes "3,7". An empty set gives an empty
                // sid parameter.
                if (slotIds.length() > 1) {
                    slotIds = slotIds.substring(0, slotIds.length() - 1);
                }
                params.add(new BasicNameValuePair("sid", slotIds));
                params.add(new BasicNameValuePair("res", "1080*460,244*244,170*170,108*108"));
                String query = URLEncodedUtils.format(params, HTTP.UTF_8);
                URL url = new URL(apiUrl + query);
                HttpClient.request(url, new HttpClient.ResponseCallback() {
                    @Override
                    public void onResponse(int responseCode, HttpClient.Response response) {
                        AdPrefs.setServerTime(context, response.serverTime);
                        JSONObject json = response.json;
                        if (json != null) {
                            try {
                                // Only a 200 response is applied. A 304 returns without reporting
                                // stats, and other codes are reported without changing stored
                                // settings. A JSONException while applying is reported as -101. A
                                // null body reports nothing.
                                if ((HttpURLConnection.HTTP_OK == responseCode) && (json != null)) {
                                    handleResponse(json);
                                } else if (HttpURLConnection.HTTP_NOT_MODIFIED == responseCode) {
                                    return;
                                }
                                AdStats.reportFetchResult(context, responseCode, SystemClock.elapsedRealtime() - startTime);
                            } catch (JSONException e) {
                                AdStats.reportFetchResult(context, -101, SystemClock.elapsedRealtime() - startTime);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int responseCode, String reason) {
                        // A failed request resets the stored sync time too, then reports the
                        // failure code with the elapsed time.
                        AdPrefs.resetSyncTime(context);
                        AdStats.reportFetchResult(context, responseCode, SystemClock.elapsedRealtime() - startTime);
                    }
                }, AdPrefs.getRequestKey(context));
            } catch (MalformedURLException e) {
                // -102 is reported when the endpoint plus query does not form a valid URL.
                AdStats.reportFetchResult(context, -102, SystemClock.elapsedRealtime() - startTime);
            }
            // The prefetch check runs after every fetch attempt, including one that ended with a
            // malformed URL.
            PrefetchDispatcher.getInstance(context).start(null);
        }
    }
}
