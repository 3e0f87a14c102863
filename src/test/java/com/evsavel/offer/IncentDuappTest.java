/*
 * Checks that IncentDuapp loads the offers of DU slot 71 from the served ads file and hands them
 * to its listener. The ads file is served once for the class, one of its packages is installed,
 * and each load's listener appends its outcome to results, which await then drains. The test
 * expects installed apps to be dropped, the rest kept in file order, a second load during a
 * running one to give no second result, and a load after a result to fetch again.
 */
package com.evsavel.offer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.duapps.ad.entity.strategy.NativeAd;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.evsavel.AppTestBase;

/** DU offers: ads from the stand-in DU ad server's file through DuNativeAdsManager's strategies. */
public class IncentDuappTest extends AppTestBase {

    @BeforeClass
    public static void adsFile() throws Exception {
        // Three ads in slot 71, listed with ranks 3, 2 and 1.
        serveDuAds("{\"ads\": {\"71\": ["
                + "{\"id\": 1, \"pkg\": \"com.a\", \"title\": \"A\", \"icon\": \"http://127.0.0.1/a.png\", \"rank\": 3},"
                + "{\"id\": 2, \"pkg\": \"com.installed\", \"title\": \"B\", \"rank\": 2},"
                + "{\"id\": 3, \"pkg\": \"com.c\", \"title\": \"C\", \"rank\": 1}]}}");
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each listener call appends either the ad list or the string "error", so await can tell how
     * many answers came.
     */
    private final List<Object> results = new ArrayList<>();

    private IncentDuapp.IncentDuappListener listener() {
        return new IncentDuapp.IncentDuappListener() {
            @Override
            public void onAdLoaded(List<NativeAd> nativeAds) {
                results.add(nativeAds);
            }

            @Override
            public void onAdError() {
                results.add("error");
            }
        };
    }

    /** Runs the main looper, its clock going on, until a result arrives, and a while longer. */
    private Object await() throws InterruptedException {
        // Stops at the first round that is a multiple of 20 after a result arrives, i.e. up to
        // about 19 more rounds, so a late second answer would still be counted; with no result it
        // gives up after 500 rounds. The real sleep lets work off the main thread move on between
        // idles.
        for (int i = 0; i < 500 && (results.isEmpty() || i % 20 != 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loadsTheSlotsOffersOneLoadAtATime() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(pkg("com.installed"));
        IncentDuapp incentDuapp = new IncentDuapp(app, 71, 5);
        incentDuapp.load(listener());
        // A second load while the first runs; the single result asserted in await shows it gives
        // no answer of its own.
        incentDuapp.load(listener());
        List<NativeAd> ads = (List<NativeAd>) await();

        // installed apps are dropped; the rest in the server's order
        assertEquals(2, ads.size());
        // The order follows the file: "A", then "C"; "B" is gone because its package is installed.
        assertEquals("A", ads.get(0).getAdTitle());
        assertEquals("com.a", ads.get(0).getPkgName());
        assertEquals(3, ads.get(0).getInctRank());
        assertEquals("http://127.0.0.1/a.png", ads.get(0).getAdIconUrl());
        assertEquals("C", ads.get(1).getAdTitle());

        // the next load may start from the listener: it asks the server again
        results.clear();
        incentDuapp.load(listener());
        assertEquals(2, ((List<NativeAd>) await()).size());
    }

    private static PackageInfo pkg(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }
}
