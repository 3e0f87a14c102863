/*
 * Robolectric tests of the ad SDK's config handling. They cover parsing per-slot priority configs
 * and their defaults, applying a server config to preferences, scheduling the periodic config
 * sync, gating prefetch on an interval, and checking the device environment. Before each test, the
 * SDK's singletons are cleared by reflection. du_ad_prefs is the store that both the SDK and the
 * assertions read, and AdStats.records captures what the SDK reports. An HTTP server started once
 * for the class serves one fixed config response to the sync and prefetch tests.
 */
package com.duapps.ad.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.duapps.ad.base.AdConfigProvider;
import com.duapps.ad.stats.AdStats;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import com.evsavel.AppTestBase;

import standin.StandInServer;

/** The ad SDK's config, priority, prefetch and environment rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnvironmentRulesTest {
    /**
     * One hour in milliseconds, used for the sync, prefetch and check times.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @BeforeClass
    public static void server() throws Exception {
        // The served reply: slot 81 lists only download, with a 700 ms wait and one ad (id 5, with
        // a click URL); slot 82 lists another type. The sync test later finds logPriority 3 and
        // tps 0100 applied.
        AppTestBase.serveDuAds("{\"config\": {\"logPriority\": 3, \"tps\": \"0100\", \"list\": ["
                + "{\"sid\": 81, \"priority\": [\"download\"], \"wt\": {\"download\": 700}},"
                + "{\"sid\": 82, \"priority\": [\"facebook\"], \"wt\": {}}]},"
                + "\"ads\": {\"81\": [{\"id\": 5, \"pkg\": \"com.p\", \"url\": \"http://127.0.0.1/c\"}]}}");
        // Points the SDK at the server started here through the duad.server property.
        System.setProperty("duad.server", StandInServer.start());
    }

    @Before
    public void fresh() throws Exception {
        // the SDK's singletons keep the context of the test that made them
        for (Class<?> c : Arrays.asList(PrefetchDispatcher.class, EnvironmentChecker.class,
                EnvironmentChecker.EmulatorChecker.class, PriorityConfigCache.class)) {
            // Each of these classes keeps its singleton in a static field named instance; nulling
            // it makes the next getInstance build a new one.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        prefs = app.getSharedPreferences("du_ad_prefs", Context.MODE_PRIVATE);
        // The records list is static and shared, so it is cleared for each test.
        AdStats.records.clear();
    }

    /**
     * Waits up to about five seconds for the key. Every 10 ms it idles the main looper, so posted
     * work runs while background work finishes.
     */
    private void await(String key) throws InterruptedException {
        for (int i = 0; i < 500 && !prefs.contains(key); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void priorityConfigParseDefaultsAndCache() throws Exception {
        // Parses the slot id, the ordered type list and the per-type wait times.
        PriorityConfig config = PriorityConfig.fromJson(new JSONObject(
                "{\"sid\": 5, \"priority\": [\"download\", \"facebook\"], \"wt\": {\"download\": 500}}"));
        assertEquals(5, config.slotId);
        assertEquals(Arrays.asList("download", "facebook"), config.priorityList);
        // A type listed in wt uses its own wait; a type missing from wt falls back to 2000 ms.
        assertEquals(500L, config.getWaitTime("download"));
        assertEquals(2000L, config.getWaitTime("facebook"));
        // no "wt" at all: every type waits 2000 ms
        assertEquals(2000L, PriorityConfig.fromJson(new JSONObject("{\"priority\": [\"download\"]}")).getWaitTime("download"));

        // With the flag off the default list holds two types in the order shown; with it on, five.
        assertEquals(Arrays.asList("facebook", "download"), PriorityConfig.createDefault(6, false).priorityList);
        assertEquals(5, PriorityConfig.createDefault(6, true).priorityList.size());
        // Stored text that is not JSON makes load fall back to the default for slot 6: two types
        // with the flag off.
        prefs.edit().putString("slot_config_6", "not json").commit();
        assertEquals(6, PriorityConfig.load(app, 6, false).slotId);
        assertEquals(2, PriorityConfig.load(app, 6, false).priorityList.size());

        // the first config of a slot stays
        PriorityConfigCache cache = PriorityConfigCache.getInstance(app);
        // Held so the check after the prefs change can compare by identity: the cache returns this
        // same object.
        PriorityConfig first = cache.get(6);
        prefs.edit().putString("slot_config_6", "{\"sid\": 6, \"priority\": [\"download\"], \"wt\": {}}").commit();
        assertSame(first, cache.get(6));
    }

    @Test
    public void applyConfigUnitsClampsAndSwitches() throws Exception {
        // The config mixes units: seconds, minutes, a negative value, zeros, a four-digit switch
        // string and a nested pInfo object.
        PriorityHandler.applyConfig(app, new JSONObject("{\"start_pkg_time\": 30, \"logPriority\": 2, \"imId\": \"plain\", "
                + "\"ttsCacheTime\": 5, \"tcppCacheTime\": -3, \"tcppPullTime\": 10, \"fbct\": 0, \"isAllowC\": 0, "
                + "\"tps\": \"1010\", \"pInfo\": {\"implimit\": -5, \"itwdp\": 0}}"));
        // start_pkg_time is given in seconds and stored in milliseconds: 30 becomes 30000.
        assertEquals(30000, prefs.getInt("start_pkg_time", 0));
        assertEquals("plain", prefs.getString("im_id", null));
        // ttsCacheTime is given in minutes: 5 becomes 300000 ms. tcppCacheTime is stored as given,
        // even -3.
        assertEquals(300000L, prefs.getLong("tts_cache_time", 0));
        assertEquals(-3L, prefs.getLong("tcpp_cache_time", 0));
        // A pull time of 10 is not stored, though 30 is later; fbct 0 is not stored either.
        assertFalse(prefs.contains("tcpp_pull_time"));
        assertFalse(prefs.contains("fbct"));
        // isAllowC 0 stores allow_c as false; allow_t, absent from the input, comes out true.
        assertFalse(prefs.getBoolean("allow_c", true));
        assertTrue(prefs.getBoolean("allow_t", false));
        // nu_interval, also absent from the input, is stored as four hours.
        assertEquals(4 * HOUR, prefs.getLong("nu_interval", 0));
        // tps 1010 sets switches 1 and 3 on and switches 2 and 4 off, one digit per switch.
        assertTrue(prefs.getBoolean("switch_1", false) && prefs.getBoolean("switch_3", false));
        assertFalse(prefs.getBoolean("switch_2", true) || prefs.getBoolean("switch_4", true));
        // A negative implimit is clamped to 0, and itwdp 0 stores false.
        assertEquals(0, prefs.getInt("imp_limit", -1));
        assertFalse(prefs.getBoolean("itwdp", true));
        // logPriority is also written to the video prefs file.
        assertEquals(2, app.getSharedPreferences("video_pref_def", 0).getInt("key_vsdk_log_pt", 0));

        // a short "tps" turns on switch one only; missing logPriority stops after start_pkg_time
        PriorityHandler.applyConfig(app, new JSONObject("{\"logPriority\": 1, \"tcppPullTime\": 30, \"tps\": \"11\"}"));
        // With no start_pkg_time in the config, the stored value becomes -1.
        assertEquals(-1, prefs.getInt("start_pkg_time", 0));
        // 30 is stored as given, with no conversion to milliseconds.
        assertEquals(30, prefs.getInt("tcpp_pull_time", 0));
        // Checked off even though the second digit of 11 is 1.
        assertFalse(prefs.getBoolean("switch_2", true));
        try {
            // Without logPriority, start_pkg_time is still written (1 becomes 1000) before the
            // JSONException; ttsCacheTime, which comes later, stays unset.
            PriorityHandler.applyConfig(app, new JSONObject("{\"start_pkg_time\": 1, \"ttsCacheTime\": 9}"));
        } catch (JSONException expected) {
            assertEquals(1000, prefs.getInt("start_pkg_time", 0));
            assertEquals(0L, prefs.getLong("tts_cache_time", 0));
            return;
        }
        // Reached only if applyConfig accepted a config with no logPriority.
        throw new AssertionError("no JSONException");
    }

    @Test
    public void scheduleSyncWaitsOutSixHoursThenFetchesTheSlotsConfig() throws Exception {
        // Last sync two hours ago, so the next one should wait out the remaining four of the six
        // hours.
        prefs.edit().putLong("last_sync_time", System.currentTimeMillis() - 2 * HOUR).commit();
        PriorityHandler handler = new PriorityHandler(app);
        handler.scheduleSync();
        shadowOf(Looper.getMainLooper()).idle();
        // Time from now until the queued message; up to a minute short of four hours is allowed,
        // to cover elapsed time.
        long delay = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue(delay > 4 * HOUR - 60000 && delay <= 4 * HOUR);
        // Removes the message with what 5 that scheduleSync queued, so it does not fire later.
        handler.removeMessages(5);

        // a last sync in the future is only reset
        prefs.edit().putLong("last_sync_time", System.currentTimeMillis() + HOUR).commit();
        // A sync time in the future is only set back to now, and nothing is queued.
        handler.scheduleSync();
        assertFalse(handler.hasMessages(5));
        assertTrue(prefs.getLong("last_sync_time", 0) <= System.currentTimeMillis());

        // over six hours: fetched at once, the slots' configs stored and used
        prefs.edit().putLong("last_sync_time", 0).commit();
        // Registers slot 81 so the sync asks for its config. Slot 82 is in the reply but not
        // registered, and its config is not stored.
        AdConfigProvider.getInstance(app).addSlot(81);
        handler.scheduleSync();
        // The fetch is asynchronous; the stored slot config marks that it has finished.
        await("slot_config_81");
        handler.removeMessages(5);
        // The reply's logPriority 3 and the second digit of its tps were applied.
        assertEquals(3, prefs.getInt("log_priority", 0));
        assertTrue(prefs.getBoolean("switch_2", false));
        PriorityConfig config = PriorityConfigCache.getInstance(app).get(81);
        assertEquals(Arrays.asList("download"), config.priorityList);
        assertEquals(700L, config.getWaitTime("download"));
        assertFalse(prefs.contains("slot_config_82"));
        // The fetch record can arrive after the config, so it is polled for too; it must start
        // with fetch 200.
        for (int i = 0; i < 500 && AdStats.records.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(AdStats.records.get(0).startsWith("fetch 200 "));
    }

    @Test
    public void prefetchRunsOnlyOnceTheIntervalIsOver() throws Exception {
        PrefetchDispatcher dispatcher = PrefetchDispatcher.getInstance(app);
        // Twenty seconds ago: too recent for every interval tried here.
        long recent = System.currentTimeMillis() - 20000;
        prefs.edit().putLong("last_prefetch_time", recent).commit();
        // Too soon, so the stored time is left untouched.
        dispatcher.start(null);
        assertEquals(recent, prefs.getLong("last_prefetch_time", 0));

        // With a one-minute interval, 20 s is still too soon.
        prefs.edit().putLong("prefetch_interval", 60000).commit();
        dispatcher.start(null);
        assertEquals(recent, prefs.getLong("last_prefetch_time", 0));

        // A time in the future is set back to no later than now.
        long future = System.currentTimeMillis() + HOUR;
        prefs.edit().putLong("last_prefetch_time", future).commit();
        dispatcher.start(null);
        assertTrue(prefs.getLong("last_prefetch_time", 0) < future);

        // interval over: the time is reset first
        prefs.edit().putLong("last_prefetch_time", recent - 60000).commit();
        // Registers slot 81 so the prefetch has a slot to work on.
        AdConfigProvider.getInstance(app).addSlot(81);
        dispatcher.start(null);
        // 80 s since the last run is over the one-minute interval, so the stored time has changed.
        assertNotEquals(recent - 60000, prefs.getLong("last_prefetch_time", 0));

        // loadAd: each ad with a click URL is recorded as prefetched
        final boolean[] finished = new boolean[1];
        // loadAd reads its slot from default_slot_id.
        prefs.edit().putInt("default_slot_id", 81).commit();
        // Callback2 signals the end of the asynchronous load; a one-element array lets the
        // anonymous class set the flag.
        dispatcher.loadAd(false, "p", new PrefetchDispatcher.Callback2() {
            @Override
            public void onFinished() {
                finished[0] = true;
            }
        });
        for (int i = 0; i < 500 && !finished[0]; i++) {
            Thread.sleep(10);
        }
        // The record must start with ad id 5 and 81; the rest varies, so only the prefix is
        // checked.
        assertTrue(AdStats.records.toString(), AdStats.records.get(0).startsWith("prefetch 5 81-1-"));
    }

    @Test
    public void environmentCheckSkipsChecksAndReports() throws Exception {
        EnvironmentChecker checker = EnvironmentChecker.getInstance(app);
        // Check flag on, last check just now, one-hour interval, root check off: the call returns
        // false and reports code 0.
        prefs.edit().putBoolean("check_flag", true).putLong("last_check_time", SystemClock.elapsedRealtime())
                .putLong("check_interval", HOUR).putBoolean("root_check", false).commit();
        assertFalse(checker.checkAndReport("tag", 3));
        assertEquals(Arrays.asList("envCheck 0 tag 3"), AdStats.records);

        // interval over, every check off: usable, nothing reported
        prefs.edit().putLong("check_interval", 0).putBoolean("emulator_check", false).commit();
        AdStats.records.clear();
        assertTrue(checker.checkAndReport("tag", 3));
        assertTrue(AdStats.records.isEmpty());

        // a proxy on Wi-Fi
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        // Marks the active network as connected Wi-Fi, so the proxy setting below applies.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A proxy host on Wi-Fi fails the check with code 1; finally clears the property so other
        // tests see none.
        System.setProperty("http.proxyHost", "127.0.0.1");
        try {
            assertFalse(checker.checkAndReport("tag", 3));
        } finally {
            System.clearProperty("http.proxyHost");
        }
        assertEquals("envCheck 1 tag 3", AdStats.records.get(0));

        // an emulator's build
        prefs.edit().putBoolean("emulator_check", true).commit();
        // The generic brand marks the build as an emulator: code 5, with an emulator record logged
        // first.
        ShadowBuild.setBrand("generic");
        AdStats.records.clear();
        assertFalse(checker.checkAndReport("tag", 3));
        assertEquals("envCheck 5 tag 3", AdStats.records.get(AdStats.records.size() - 1));
        assertTrue(AdStats.records.toString(), AdStats.records.get(0).startsWith("emulator "));

        // the system properties can't be reached: that probe finds nothing and the others still run
        fresh();
        // A context whose class loader has only the bootstrap loader behind it, so the SDK's
        // lookup of system properties finds nothing. getApplicationContext returns the wrapper, so
        // the checker keeps using it.
        Context noSystemProperties = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public ClassLoader getClassLoader() {
                return new ClassLoader(null) {
                };
            }
        };
        assertFalse(EnvironmentChecker.getInstance(noSystemProperties).checkAndReport("tag", 3));
        // The remaining probes still find the emulator build and report code 5 again.
        assertEquals("envCheck 5 tag 3", AdStats.records.get(AdStats.records.size() - 1));
    }
}
