package com.evsavel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evsavel.adslibrary.AdsManager;
import com.evsavel.adslibrary.categories.Facebook;
import com.evsavel.adslibrary.translator.NativeAdsLoader;
import com.evsavel.bridge.GiftAccountBridge;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Base of the ad tests: a login with a native-ad config; loaded ads as a platform reports them. */
public abstract class AdsTestBase extends CoreTestBase {

    static final String USER = "{\"user_id\":\"u1\",\"ut\":\"n\"}";
    /** Facebook first, then AdMob; the loading ad waits 500 ms and shows 300 ms. */
    static final String CONFIG = "{\"native_ads_configs\":{"
            + "\"facebook\":{\"priority\":1,\"enable\":true,\"placement_map\":{\"game\":\"fb_game\","
            + "\"loading\":\"fb_loading\",\"banner\":\"fb_banner\",\"so_home_1\":\"fb_so1\",\"so_home_2\":\"fb_so2\"}},"
            + "\"admob\":{\"priority\":2,\"enable\":true,\"platform_bundle\":{\"app_id\":\"ca-app-pub-1~1\"},"
            + "\"placement_map\":{\"game\":\"ca-app-pub-1/1\"}}},"
            + "\"misc_config\":{\"open_ad_config\":{\"enable\":true,\"load_waiting_time\":500,\"display_waiting_time\":300}},"
            + "\"ui_params_config\":{\"is_not_show_ad_words\":false}}";

    @Before
    public void clearLog() {
        ShadowLog.clear();
    }

    /** Logs in again with this config, which restarts the ads with it. */
    static void relogin(String user, String config) {
        new GiftAccountBridge().ReloginSucceed(user, config);
    }

    /** A Facebook ad whose SDK reports it loaded, handed on by a NativeAdsLoader as after a load. */
    static Facebook loaded(String placementKey, String placementId) {
        NativeAdsLoader loader = new NativeAdsLoader();
        loader.setOnAdsLoadListener(AdsManager.getInstance(), 0);
        Facebook ad = new Facebook(RuntimeEnvironment.getApplication(), placementId);
        ad.setPlacementKey(placementKey);
        ad.setOnAdsLoadListener(loader);
        ad.onAdLoaded(null);
        return ad;
    }

    /** The app's log lines that start with prefix, e.g. "realLoadAds platform:Facebook". */
    static long logs(String prefix) {
        return ShadowLog.getLogsForTag("Gift3").stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
