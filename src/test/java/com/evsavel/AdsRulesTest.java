/*
 * Tests the rules of the ads library with a clock the tests can move. AdsCacheCenter is tested for
 * its platform priority, primary-pool size, refill requests and 30-minute expiry. AdsManager is
 * tested, through relogin, for which platforms and placements a config enables, for the impression
 * cap and for the loads started for users whose ut is "m". NativeAdView is tested for how card
 * styles set its frame and how a loaded ad binds to the newest waiting view. The instrumented
 * translator package makes ShadowSystemClock.advanceBy age the cached ads.
 */
package com.evsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsavel.adslibrary.AdsManager;
import com.evsavel.adslibrary.AdsPlatform;
import com.evsavel.adslibrary.R;
import com.evsavel.adslibrary.categories.Admob;
import com.evsavel.adslibrary.categories.Facebook;
import com.evsavel.adslibrary.categories.ReformedNativeAd;
import com.evsavel.adslibrary.translator.AdsCacheCenter;
import com.evsavel.adslibrary.translator.NativeAdsLoader;
import com.evsavel.adslibrary.widget.AdStyle;
import com.evsavel.adslibrary.widget.NativeAdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The rules of the ads library: cache pools, config, card styles, binding a loaded ad. */
@Config(instrumentedPackages = "com.evsavel.adslibrary.translator") // its clock is the device's
public class AdsRulesTest extends AdsTestBase {

    /**
     * Tags an ad with the game placement and returns it so construction and tagging fit in one
     * expression.
     */
    private static <T extends ReformedNativeAd> T ad(T ad) {
        ad.setPlacementKey("game");
        return ad;
    }

    @Test
    public void cacheKeepsTheBestPlatformFirstRefillsFromTheSecondPoolAndDropsAdsAfter30Minutes() {
        Context app = RuntimeEnvironment.getApplication();
        AdsCacheCenter cache = new AdsCacheCenter();
        // Facebook is ranked ahead of Admob, and the game's primary pool holds one ad.
        cache.setPriority(Arrays.asList(AdsPlatform.Facebook, AdsPlatform.Admob));
        cache.configurePrimaryCache("game", 1);
        Admob admob1 = ad(new Admob(app, "a1"));
        Admob admob2 = ad(new Admob(app, "a2"));
        Facebook facebook = ad(new Facebook(app, "f1"));
        cache.saveNativeAdToCache(admob1);
        cache.saveNativeAdToCache(admob2);
        // the primary pool is full: only a better platform is asked for
        assertEquals(Collections.singletonList(AdsPlatform.Facebook), cache.getDemandLoadingPlatformsAtPlacement("game", null));
        cache.saveNativeAdToCache(facebook);

        List<List<AdsPlatform>> asked = new ArrayList<>();
        // Facebook, saved last, comes out first because it is the better platform.
        assertEquals(Collections.singletonList(facebook), cache.getNativeAdsFromCacheWithCount(1, "game", asked::add));
        // Asking for two yields only admob2, which was saved after admob1, and the callback asks
        // for Facebook, the better platform now missing.
        assertEquals(Collections.singletonList(admob2), cache.getNativeAdsFromCacheWithCount(2, "game", asked::add));
        assertEquals(Collections.singletonList(AdsPlatform.Facebook), asked.get(1));
        // The last ad, admob1, comes out. With the pool now empty, both platforms are asked for in
        // priority order.
        assertEquals(Collections.singletonList(admob1), cache.getNativeAdsFromCacheWithCount(1, "game", asked::add));
        assertEquals(Arrays.asList(AdsPlatform.Facebook, AdsPlatform.Admob), asked.get(2));

        // a placement of size 0 keeps no ad and asks for none
        cache.configurePrimaryCache("off", 0);
        Facebook off = new Facebook(app, "f2");
        off.setPlacementKey("off");
        cache.saveNativeAdToCache(off);
        // Nothing is returned for the off placement, and the callback gets an empty list.
        assertTrue(cache.getNativeAdsFromCacheWithCount(1, "off", asked::add).isEmpty());
        assertTrue(asked.get(3).isEmpty());

        // Clock trace: f3 is saved at 0 minutes and a3 at 29. At 58 minutes f3 has aged out and
        // a3, 29 minutes old, is the one ad returned.
        cache.saveNativeAdToCache(ad(new Facebook(app, "f3")));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(29));
        cache.saveNativeAdToCache(ad(new Admob(app, "a3")));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(29));
        assertEquals(1, cache.getNativeAdsFromCacheWithCount(1, "game", asked::add).size());
        // f4 is saved at 58 minutes and checked at 88. An age of exactly 30 minutes already drops
        // it, so the cache is empty.
        cache.saveNativeAdToCache(ad(new Facebook(app, "f4")));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        assertTrue(cache.getNativeAdsFromCacheWithCount(1, "game", asked::add).isEmpty());
    }

    @Test
    public void configSkipsDisabledAndUnknownPlatformsOrdersByPriorityCapsImpressionsAndPrefetchesForMoneyUsers() {
        // Facebook has priority 3 and a cap of one impression. Admob has priority 1 but is
        // disabled and has a platform bundle. mopub is not a platform the library knows.
        // so_reward_2 maps to an empty id.
        String config = "{\"native_ads_configs\":{"
                + "\"facebook\":{\"priority\":3,\"enable\":true,\"platform_bundle\":{\"max_impression_count\":\"1\"},"
                + "\"placement_map\":{\"game\":\"fb_g3\",\"so_reward_1\":\"fb_cap\",\"so_reward_2\":\"\"}},"
                + "\"admob\":{\"priority\":1,\"enable\":false,\"platform_bundle\":{\"app_id\":\"ca-app-pub-1~1\"},"
                + "\"placement_map\":{\"game\":\"ca-app-pub-1/3\",\"homebox_1\":\"ca-app-pub-1/4\"}},"
                + "\"mopub\":{\"priority\":2,\"enable\":true,\"placement_map\":{\"so_win_dialog_1\":\"m1\"}}}}";
        startActivity();
        relogin(USER, config);
        // Placements served only by the disabled Admob, by the unknown mopub, or by an empty id
        // are all unavailable. For this user nothing is loaded up front.
        assertFalse(AdsManager.getInstance().isPlacementKeyAvailable("homebox_1"));
        assertFalse(AdsManager.getInstance().isPlacementKeyAvailable("so_win_dialog_1"));
        assertFalse(AdsManager.getInstance().isPlacementKeyAvailable("so_reward_2"));
        assertEquals(0, logs("realLoadAds"));

        assertTrue(AdsManager.getInstance().isPlacementKeyAvailable("so_reward_1"));
        // One impression of fb_cap reaches the cap of one, so its placement stops being available.
        new Facebook(RuntimeEnvironment.getApplication(), "fb_cap").impression();
        assertFalse(AdsManager.getInstance().isPlacementKeyAvailable("so_reward_1"));

        // an enabled AdMob without a platform bundle still gets its placements
        relogin(USER, config.replace("\"enable\":false,\"platform_bundle\":{\"app_id\":\"ca-app-pub-1~1\"}", "\"enable\":true"));
        assertTrue(AdsManager.getInstance().isPlacementKeyAvailable("homebox_1"));

        // For a user whose ut is "m" with Admob enabled, loads start at once in priority order.
        // Admob, priority 1, comes before Facebook, priority 3, for game, and then Admob's other
        // placement follows.
        relogin("{\"user_id\":\"u1\",\"ut\":\"m\"}", config.replace("\"enable\":false", "\"enable\":true"));
        List<String> loads = ShadowLog.getLogsForTag("Gift3").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("realLoadAds")).collect(Collectors.toList());
        assertEquals(Arrays.asList(
                "realLoadAds platform:Admob placementId:ca-app-pub-1/3 placementKey:game",
                "realLoadAds platform:Facebook placementId:fb_g3 placementKey:game",
                "realLoadAds platform:Admob placementId:ca-app-pub-1/4 placementKey:homebox_1"), loads);

        // a platform that no ad can be made for leaves its placement free for the next load
        NativeAdsLoader loader = new NativeAdsLoader();
        loader.loadAds(RuntimeEnvironment.getApplication(), "x1", "game", null);
        loader.loadAds(RuntimeEnvironment.getApplication(), "x1", "game", null);
        assertEquals(2, logs("realLoadAds platform:null"));
    }

    @Test
    public void cardStylesMapToTheirCardsAndUnknownOnesToARandomCard() {
        // the default type shows the title and cover card
        assertNotNull(new NativeAdView(RuntimeEnvironment.getApplication()).findViewById(R.id.ad_title_tv));
        // Each known style replaces the view's content with a single frame whose background has
        // the style's colour.
        NativeAdView view = new NativeAdView(RuntimeEnvironment.getApplication(), NativeAdView.AD_TYPE_BANNER);
        String[] styles = {AdStyle.card_coolblack, AdStyle.card_colorborder, AdStyle.card_mergedblack,
                AdStyle.card_woody, AdStyle.card_cube, AdStyle.card_envelope};
        List<Integer> frames = Arrays.asList(0xFF212121, 0xFFE91E63, 0xFF546E7A, 0xFF8D6E63, 0xFF1E88E5, 0xFFFFB74D);
        for (int i = 0; i < styles.length; i++) {
            view.setAdStyle(styles[i]);
            assertEquals(1, view.getChildCount());
            assertEquals(frames.get(i), (Integer) ((ColorDrawable) view.getChildAt(0).getBackground()).getColor());
        }
        // A null style picks a random card. The check admits only the first five colours, so the
        // envelope frame is not among the outcomes.
        view.setAdStyle(null);
        int frame = ((ColorDrawable) view.getChildAt(0).getBackground()).getColor();
        assertTrue(frames.subList(0, 5).contains(frame));
    }

    @Test
    public void aLoadedAdFillsTheNewestWaitingViewTheNextOneStaysCached() {
        Activity activity = startActivity();
        relogin(USER, CONFIG.replace("fb_game", "fb_bound"));
        // Two views wait on the game placement. The card is created later and tagged "bonus",
        // which becomes the "where" of its show report.
        NativeAdView older = new NativeAdView(activity, NativeAdView.AD_TYPE_BANNER);
        NativeAdView card = new NativeAdView(activity, NativeAdView.AD_TYPE_BANNER).setAdStyle(AdStyle.card_coolblack);
        final int[] delivered = new int[2];
        older.setPlacementKey("game").loadAd(loaded -> delivered[0]++);
        card.setPlacementKey("game").setAdTag("bonus").loadAd(loaded -> delivered[1]++);
        ImageView cover = card.findViewById(R.id.ad_cover_iv);
        // The cover is cleared so the later check proves the binding set a new image.
        cover.setImageDrawable(null);

        // The first ad goes to the newest waiting view only; the older view's callback never runs.
        Facebook first = loaded("fb_bound");
        assertEquals(0, delivered[0]);
        assertEquals(1, delivered[1]);
        // Binding puts the ad's own choices view into the container, makes it visible, and shows
        // the rating bar.
        ViewGroup choices = card.findViewById(R.id.ad_choices_container);
        assertSame(first.getAdChoicesView(), choices.getChildAt(0));
        assertEquals(View.VISIBLE, choices.getVisibility());
        assertNotNull(cover.getDrawable());
        assertEquals(View.VISIBLE, card.findViewById(R.id.ad_rating_bar).getVisibility());
        assertTrue(message("GeneralBridges.OnNativeAdShowed").contains("\"where\":\"bonus\""));

        // A second ad for the same placement is not handed to the card again. It waits in the
        // cache, is returned by one preload fetch, and is gone for the next.
        Facebook second = loaded("fb_bound");
        assertEquals(1, delivered[1]);
        assertSame(second, AdsManager.getInstance().fetchPreloadAdForPlacement("game"));
        assertNull(AdsManager.getInstance().fetchPreloadAdForPlacement("game"));
    }
}
