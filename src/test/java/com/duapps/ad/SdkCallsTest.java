/*
 * Robolectric tests that drive the ad SDK's classes the way the SDK calls them, then check what
 * they leave behind. They look at the HTML the web view loaded, the listener callbacks recorded in
 * events, the entries in AdStats.records and the values stored in preferences. The tests cover the
 * page loader's pending state, AdMob event forwarding and ad fields, duplicate listener
 * registration, and the flag and parameters written when the video SDK initializes.
 */
package com.duapps.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import com.duapps.ad.core.listener.Listener;
import com.duapps.ad.core.listener.ListenerManager;
import com.duapps.ad.environment.VideoPrefs;
import com.duapps.ad.nativeads.AdMobAdData;
import com.duapps.ad.nativeads.AdMobNativeAd;
import com.duapps.ad.nativeads.NativeAdListener;
import com.duapps.ad.nativecache.AdActionType;
import com.duapps.ad.nativecache.AdItem;
import com.duapps.ad.nativecache.WebPageLoader;
import com.duapps.ad.nativecache.WebViewHolder;
import com.duapps.ad.stats.AdStats;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The SDK's page loader, AdMob adapter, listener registry and video prefs, as the SDK calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback log compared as a string, such as [loaded, click]. JUnit builds a new test instance
     * for each method, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void webPageLoaderLoadsOnlineOnceAtATimeAndReportsOnlyAFinishedPage() throws Exception {
        // One ad group with an impression page and a click page; the final Click loader shows that
        // the action type selects clickHtml over html.
        JSONObject group = new JSONObject("{\"ads\": [{\"id\": 7, \"html\": \"<p>imp</p>\", \"clickHtml\": \"<p>click</p>\"}]}");
        AdItem item = new AdItem("pid", 5, "", "log", 0, group, System.currentTimeMillis());
        WebViewHolder holder = new WebViewHolder(app);
        // The shadow records the last loadData call and the installed WebViewClient, which the
        // assertions read.
        ShadowWebView web = shadowOf(holder.webView);
        WebPageLoader.LoadListener listener = new WebPageLoader.LoadListener() {
            @Override
            public void onLoaded(WebPageLoader loader) {
                events.add("loaded " + loader.actionType);
            }
        };
        // Impression loader whose run is called by hand, so each step of its pending state can be
        // checked.
        WebPageLoader loader = new WebPageLoader(app, holder, item, AdActionType.Impression, listener);

        // offline: nothing loads, and the next run tries again
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored after the offline run.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With a null active network, Robolectric reports the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        loader.run();
        // Idles the main looper so that anything the loader posted there runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(web.getLastLoadData());
        shadowOf(cm).setActiveNetworkInfo(online);

        // Back online, the same loader now loads the impression HTML as text/html.
        loader.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("<p>imp</p>", web.getLastLoadData().data);
        assertEquals("text/html", web.getLastLoadData().mimeType);
        // Kept to prove that the next, skipped run installs no new client.
        WebViewClient client = web.getWebViewClient();
        loader.run(); // still pending: skipped
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(client, web.getWebViewClient());

        // A receive error (code -2 here) does not count as loaded: the listener gets no call.
        client.onReceivedError(holder.webView, -2, "down", "about:blank");
        assertTrue(events.isEmpty());
        loader.run(); // the error cleared the pending load
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(client, web.getWebViewClient());
        // Only a finished page calls onLoaded, which logs the loader's action type.
        web.getWebViewClient().onPageFinished(holder.webView, "about:blank");
        assertEquals("[loaded Impression]", events.toString());

        // A Click loader on the same holder loads clickHtml instead of html.
        new WebPageLoader(app, holder, item, AdActionType.Click, listener).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("<p>click</p>", web.getLastLoadData().data);
    }

    @Test
    public void adMobNativeAdForwardsEventsAndReportsImpressions() {
        // The 3 passed here is the number that later appears in the impression record.
        AdMobNativeAd ad = new AdMobNativeAd(app, 3);
        // Data callback; in this test only onAdClick is expected to fire, as the events string
        // shows.
        ad.setMobulaAdListener(new DuAdDataCallBack() {
            public void onAdLoaded(com.duapps.ad.entity.strategy.NativeAd nativeAd) {
                events.add("dataLoaded");
            }

            public void onAdError(AdError adError) {
                events.add("dataError");
            }

            public void onAdClick() {
                events.add("click");
            }
        });
        // Mirrors each AdMob lifecycle event into the events list.
        ad.setListener(new NativeAdListener() {
            public void onAdClosed() {
                events.add("closed");
            }

            public void onAdFailedToLoad(int code) {
                events.add("failed " + code);
            }

            public void onAdLeftApplication() {
                events.add("left");
            }

            public void onAdOpened() {
                events.add("opened");
            }

            public void onAdLoaded() {
                events.add("loaded");
            }
        });
        // Each AdMob event reaches the NativeAdListener. onAdOpened also reports a click to the
        // data callback first, and neither the load nor the failure reaches the data callback, so
        // dataLoaded and dataError never appear.
        ad.onAdLoaded();
        ad.onAdOpened();
        ad.onAdLeftApplication();
        ad.onAdClosed();
        ad.onAdFailedToLoad(2);
        assertEquals("[loaded, click, opened, left, closed, failed 2]", events.toString());

        // without AdMob data: not valid, no channel, yet a shown view still counts an impression
        assertFalse(ad.isValid());
        // -1 is the channel type with no ad data; once content-ad data is set it becomes 5.
        assertEquals(-1, ad.getAdChannelType());
        // AdStats.records is a static list shared across tests, so it is emptied before counting.
        AdStats.records.clear();
        // A null view adds no record, so exactly one entry appears after the real view.
        ad.registerViewForInteraction(null);
        ad.registerViewForInteraction(new View(app));
        assertEquals("[impression 3]", AdStats.records.toString());

        // a content ad: its first image stands in for the icon, it has no cover and the default rating
        ad.setAdData(new AdMobAdData(contentAd(Arrays.asList(image("http://a/1.png"), image("http://a/2.png")))));
        assertEquals(5, ad.getAdChannelType());
        assertEquals("http://a/1.png", ad.getAdIconUrl());
        assertNull(ad.getAdCoverImageUrl());
        assertEquals(4.5f, ad.getAdStarRating(), 0f);
        // An empty image list gives a null icon URL.
        ad.setAdData(new AdMobAdData(contentAd(Collections.<NativeAd.Image>emptyList())));
        assertNull(ad.getAdIconUrl());
    }

    /**
     * Minimal NativeAd.Image with only a URI: no drawable and a scale of 1.
     */
    private static NativeAd.Image image(final String uri) {
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return null;
            }

            @Override
            public Uri getUri() {
                return Uri.parse(uri);
            }

            @Override
            public double getScale() {
                return 1;
            }
        };
    }

    /**
     * NativeContentAd with fixed texts and the given images. The logo is null, which the icon
     * checks rely on.
     */
    private static NativeContentAd contentAd(final List<NativeAd.Image> images) {
        return new NativeContentAd() {
            @Override
            public CharSequence getHeadline() {
                return "headline";
            }

            @Override
            public List<NativeAd.Image> getImages() {
                return images;
            }

            @Override
            public CharSequence getBody() {
                return "body";
            }

            @Override
            public NativeAd.Image getLogo() {
                return null;
            }

            @Override
            public CharSequence getCallToAction() {
                return "Open";
            }

            @Override
            public CharSequence getAdvertiser() {
                return "advertiser";
            }

            @Override
            public Bundle getExtras() {
                return new Bundle();
            }

            @Override
            public void destroy() {
            }

            @Override
            protected Object zzaH() {
                return null;
            }
        };
    }

    @Test
    public void listenerManagerAddsAListenerOnce() throws Exception {
        Listener listener = new Listener() {
        };
        ListenerManager manager = ListenerManager.getInstance(app);
        // The listener list is private, so the test reads it by reflection to count entries.
        Field field = ListenerManager.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(manager);
        // The singleton may already hold entries, so growth is measured from this size.
        int before = listeners.size();
        manager.addListener(listener);
        // Adding the same listener twice keeps one entry, and a distinct second listener adds
        // another: two in all.
        manager.addListener(listener);
        manager.addListener(new Listener() {
        });
        assertEquals(before + 2, listeners.size());
    }

    @Test
    public void markInitializedStoresTheFlagAndTheRequestParams() throws Exception {
        // The preferences file that markInitialized writes to.
        SharedPreferences prefs = app.getSharedPreferences("video_pref_def", Context.MODE_PRIVATE);
        // The flag is readable at once, but the request params arrive later, which is why the loop
        // polls for them.
        VideoPrefs.markInitialized(app);
        assertEquals(1, prefs.getInt("du_ad_network_init", 0));
        // Polls up to 500 times, 10 ms apart, for about five seconds in all.
        for (int i = 0; i < 500 && !prefs.contains("key_vsdk_params"); i++) {
            Thread.sleep(10);
        }
        JSONArray params = new JSONArray(prefs.getString("key_vsdk_params", "[]"));
        // The params are a JSON array of name/value objects: appId first, the package name second
        // and aid last.
        assertEquals("appId=duapp-app-id", params.getJSONObject(0).getString("name") + "=" + params.getJSONObject(0).getString("value"));
        assertEquals(app.getPackageName(), params.getJSONObject(1).getString("value"));
        assertEquals("aid", params.getJSONObject(params.length() - 1).getString("name"));
    }
}
