package com.evsavel;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Looper;

import com.evsavel.adslibrary.categories.Facebook;
import com.evsavel.bridge.GiftAccountBridge;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Base of the ad tests: a login with a native-ad config; the pipeline's Facebook loads finished as the SDK reports them. */
@Config(shadows = AdsTestBase.RequestedFacebookAds.class)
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

    /** The newest Facebook ad that the pipeline asked to load for this placement id, reported loaded by its SDK. */
    static Facebook loaded(String placementId) {
        List<Facebook> requested = RequestedFacebookAds.requested;
        for (int i = requested.size() - 1; i >= 0; i--) {
            if (requested.get(i).getPlacementId().equals(placementId)) {
                Facebook ad = requested.remove(i);
                ad.onAdLoaded(null);
                return ad;
            }
        }
        throw new AssertionError("no Facebook load of " + placementId);
    }

    /** Keeps each Facebook ad whose load starts; the SDK's load still runs. */
    @Implements(Facebook.class)
    public static class RequestedFacebookAds {
        static final List<Facebook> requested = new ArrayList<>();

        @RealObject
        private Facebook realObject;

        @Implementation
        public void loadNativeAd(String placementIds) {
            requested.add(realObject);
            reflector(FacebookReflector.class, realObject).loadNativeAd(placementIds);
        }

        @ForType(Facebook.class)
        interface FacebookReflector {
            @Direct
            void loadNativeAd(String placementIds);
        }
    }

    /** The app's log lines that start with prefix, e.g. "realLoadAds platform:Facebook". */
    static long logs(String prefix) {
        return ShadowLog.getLogsForTag("Gift3").stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
