/*
 * Exercises the ad strategies and NativeAdCache under Robolectric. A fixture is set up once per
 * class and shared by every test. AppTestBase.serveDuAds is given a JSON document in which groups
 * 91 and 92 each hold the same twelve generated ads and group 93 holds none, and the duad.server
 * property is set to StandInServer.start(). Each test starts a load, then uses await to run the
 * main looper and sleep until the load settles. It checks counts, collected ids and the strings
 * gathered in AdStats.records. Records are cleared before each test, so assertions can use list
 * positions and whole-list strings.
 */
package com.duapps.ad.list.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.strategy.BaseAdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.nativecache.AdResponse;
import com.duapps.ad.nativecache.NativeAdCache;
import com.duapps.ad.stats.AdStats;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.evsavel.AppTestBase;

import standin.StandInServer;

/** The ad sources' counts and collection, and the single-ad cache, against the stand-in DU ad server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdStrategiesTest {
    /**
     * Path returned by serveDuAds, kept so the cache test can point duad.ads.file at a missing
     * file and then put this path back.
     */
    private static String file;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        // Builds the comma-separated ad objects. For i = 1 it yields {"id": 1, "pkg": "p1",
        // "title": "t1"}, and only ad 2 gets an extra "status": 2 field. Ads after the first are
        // preceded by a comma.
        StringBuilder ads = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            ads.append(i == 1 ? "" : ",").append("{\"id\": ").append(i).append(", \"pkg\": \"p").append(i)
                    .append("\", \"title\": \"t").append(i).append(i == 2 ? "\", \"status\": 2}" : "\"}");
        }
        // Groups 91 and 92 share one ad list, so they reach the same package names. Group 93 is
        // empty to drive the empty-result paths.
        file = AppTestBase.serveDuAds("{\"ads\": {\"91\": [" + ads + "], \"92\": [" + ads + "], \"93\": []}}");
        System.setProperty("duad.server", StandInServer.start());
    }

    @Before
    public void setUp() {
        // Under Robolectric a bind to this action now fails at once instead of waiting for a
        // service that never answers.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // AdStats.records is static and outlives each test, so without this clear the indexed and
        // whole-list checks would see earlier tests' entries.
        AdStats.records.clear();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds. Each round runs 10 ms of posted main-looper work and then sleeps 10 ms
        // of real time so background threads can advance, giving about five seconds in all.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Fails the test when the condition never came true within the rounds.
        assertTrue(done.call());
    }

    private static void loaded(final BaseAdStrategy strategy) throws Exception {
        strategy.load(true);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The load counts as settled as soon as the strategy stops reporting isLoading,
                // whether it filled or failed.
                return !strategy.isLoading();
            }
        });
    }

    /**
     * Maps ads to their getId strings so order and membership can be compared as one list.
     */
    private static List<String> ids(List<NativeAd> ads) {
        List<String> ids = new ArrayList<>();
        for (NativeAd ad : ads) {
            ids.add(ad.getId());
        }
        return ids;
    }

    @Test
    public void cacheStrategyKeepsUpToItsCountOfUninstalledAdsUntilCollected() throws Exception {
        // Marking p1 as installed makes ad 1 count as an installed app, so the strategy skips it.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "p1";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Strategy for group 91 that may keep three ads.
        CacheAdStrategy strategy = new CacheAdStrategy(app, 91, 1000, 3);
        loaded(strategy);
        // Ad 1 is skipped as installed, so the three kept come from ads 2 onward.
        assertEquals(3, strategy.getCachedCount());

        // a failed preparse drops the ad, a good one keeps it
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        // Result type 0 for ad 3 and type 1 for ad 4, sent synchronously so the receiver has run
        // before the next line.
        lbm.sendBroadcastSync(new Intent("action_notify_preparse_cache_result").putExtra("ad_id", 3L).putExtra("parse_result_type", 0));
        lbm.sendBroadcastSync(new Intent("action_notify_preparse_cache_result").putExtra("ad_id", 4L).putExtra("parse_result_type", 1));
        // The drop of ad 3 still holds after a further load call, leaving two ads.
        strategy.load(true);
        assertEquals(2, strategy.getCachedCount());

        // After the drop, ads 2 and 4 remain. One collect returns them in that order and empties
        // the cache.
        assertEquals(Arrays.asList("2", "4"), ids(strategy.collectAds()));
        assertEquals(0, strategy.getCachedCount());
        assertTrue(strategy.collectAds().isEmpty());
        // The first collect records OK and the empty second one records FAIL.
        assertEquals("[collect OK 91, collect FAIL 91]", AdStats.records.toString());

        // a count out of 1..10 means 10: the server's page of 10 less the installed app
        CacheAdStrategy any = new CacheAdStrategy(app, 91, 1000, 0);
        // Group 91 again, with p1 still installed, so the ten ads of the page become nine.
        loaded(any);
        assertEquals(9, any.getCachedCount());

        CacheAdStrategy empty = new CacheAdStrategy(app, 93, 1000, 5);
        loaded(empty);
        assertEquals(0, empty.getCachedCount());
        // A load that yields no ads leaves its own record for the group.
        assertTrue(AdStats.records.contains("cacheEmpty 93"));
        // an answer without a list, or whose group has no ads, holds no ads
        assertTrue(new AdResponse("p", 93, "", new JSONObject("{\"sId\": 93}"), 0).ads.isEmpty());
        assertTrue(new AdResponse("p", 93, "", new JSONObject("{\"sId\": 93, \"list\": [{}]}"), 0).ads.isEmpty());

        // a cleared strategy is no longer held by the broadcast manager; its next request registers it again
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) receivers.get(lbm);
        int before = registered.size();
        empty.clear();
        assertEquals(before - 1, registered.size());
        loaded(empty);
        assertEquals(before, registered.size());
    }

    @Test
    public void facebookStrategyEndsInItsErrorWithNothingToCollect() throws Exception {
        // Same group and page as the cache test, but this strategy's load is expected to end
        // without any ads.
        FacebookAdsStrategy strategy = new FacebookAdsStrategy(app, 91, 1000, 5);
        loaded(strategy);
        // The record is passed as the failure message so a mismatch shows the actual text.
        assertTrue(AdStats.records.get(0), AdStats.records.get(0).startsWith("load 91 1000 "));
        assertEquals(0, strategy.getCachedCount());
        assertTrue(strategy.collectAds().isEmpty());
        // An empty collect is recorded as the second entry, after the load record.
        assertEquals("fbCollect FAIL 91", AdStats.records.get(1));
    }

    @Test
    public void nativeAdCacheTopsUpPollsAndReportsErrors() throws Exception {
        // Cache over group 92. The test expects it to settle at two valid ads after a refresh.
        final NativeAdCache cache = new NativeAdCache(app, 92, 0, 2);
        // Holds each AdError the listener receives; only this cache has a listener, so the empty
        // cache below adds nothing.
        final List<Object> events = new ArrayList<>();
        cache.setListener(new DuAdDataCallBack() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
            }

            @Override
            public void onAdError(AdError adError) {
                events.add(adError);
            }

            @Override
            public void onAdClick() {
            }
        });
        cache.refresh(false);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cache.countValid() == 2;
            }
        });
        // Ads come out in server order, so the first poll gives t1 and leaves one ad.
        assertEquals("t1", cache.pollAd().getAdTitle());
        assertEquals(1, cache.countValid());
        // A refresh tops the cache back up to two valid ads.
        cache.refresh(false);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cache.countValid() == 2;
            }
        });
        // Trace of the four poll records: getAd returns t2 and records a poll, the next poll gives
        // t1, and the last finds the cache empty and records FAIL.
        assertEquals("t2", ((NativeAd) cache.getAd()).getAdTitle());
        assertEquals("t1", cache.pollAd().getAdTitle());
        assertNull(cache.pollAd());
        assertEquals("[poll OK 92, poll OK 92, poll OK 92, poll FAIL 92]", AdStats.records.toString());

        // Group 93 returns no ads, so the test waits on the record rather than on a count.
        final NativeAdCache empty = new NativeAdCache(app, 93, 0, 2);
        empty.refresh(false);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AdStats.records.contains("emptyResult 93");
            }
        });
        // Pointing the file property at a path that does not exist makes the next refresh fail,
        // and the listener gets exactly one error.
        System.setProperty("duad.ads.file", file + ".missing");
        try {
            cache.refresh(false);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return events.size() == 1;
                }
            });
        } finally {
            // Restored in finally so a failed wait does not leave later tests reading the missing
            // path.
            System.setProperty("duad.ads.file", file);
        }
    }
}
