/*
 * Drives the app's bridge classes directly and checks what ends up over the player in
 * android.R.id.content. It checks the login bridge, the native-ad bridges and the scene bridge.
 * The activity and config come from AdsTestBase helpers: startActivity, relogin, loaded, message,
 * logs, idleFor and awaitMain. Besides the views, it checks which messages reach UnityPlayer and
 * how many real loads are logged. Time is moved with idleFor, so timed steps such as the
 * loading-ad completion and the dialog's close button are checked just before and just after their
 * boundary.
 */
package com.evsavel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evsavel.activity.CustomUnityPlayerActivity;
import com.evsavel.adslibrary.AdsManager;
import com.evsavel.adslibrary.R;
import com.evsavel.adslibrary.categories.Facebook;
import com.evsavel.adslibrary.categories.ReformedNativeAd;
import com.evsavel.adslibrary.widget.NativeAdView;
import com.evsavel.bridge.Gift3Bridge;
import com.evsavel.bridge.GiftAccountBridge;
import com.evsavel.bridge.GiftNativeAdsBridge;
import com.evsavel.common.util.BaseSharePreference;
import com.evsavel.dialog.RewardNativeAdDialog;
import com.evsavel.dialog.WinDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1, 3, 5 and 17 to 21 of PLAN.md, called as Unity calls the bridges. */
public class AdJobsTest extends AdsTestBase {

    /**
     * Children of the content frame: the UnityPlayer at index 0, then whatever is shown over it.
     */
    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** The views over the player of this type. */
    private static int countOver(Activity activity, Class<?> type) {
        // The count starts at index 1, which skips the player at index 0. Example: with the
        // player, a loading view and one NativeAdView, the count for NativeAdView is 1.
        int count = 0;
        for (int i = 1; i < content(activity).getChildCount(); i++) {
            count += type.isInstance(content(activity).getChildAt(i)) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void launcherShowsTheLoadingScreenOverThePlayer() {
        // The launch intent of the app's own package resolves to CustomUnityPlayerActivity, which
        // shows it is the launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(CustomUnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so views added in those
        // steps are present.
        Activity activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class, launch).setup().get();
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(content(activity).getChildAt(0) instanceof UnityPlayer);
        // The loading screen is the second child, above the player. Its background must be built
        // from the loading_splash drawable.
        View loading = content(activity).getChildAt(1);
        assertEquals(obredor.com.g3res.R.drawable.loading_splash, shadowOf(loading.getBackground()).getCreatedFromResId());
    }

    @Test
    public void loginSucceedStoresAndShowsTheLoadingAdBeforeCompleting() {
        Activity activity = startActivity();
        new GiftAccountBridge().LoginSucceed(USER, CONFIG);
        // Runs the main-thread work posted by the login before the stored config is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(CONFIG, BaseSharePreference.getParam(activity, "remote_config", ""));
        // After 400 ms the loading ad view exists but stays invisible, and completion is not sent
        // while no ad has arrived.
        idleFor(400);
        assertNull(message("GeneralBridges._OnLoadingAdsShowingCompleted"));
        NativeAdView loadingAd = (NativeAdView) ((ViewGroup) content(activity).getChildAt(1)).getChildAt(0);
        assertEquals(View.INVISIBLE, loadingAd.getVisibility());

        // Once an ad for fb_loading is delivered, the view turns visible and the show report names
        // "loading" as its place.
        loaded("fb_loading");
        assertEquals(View.VISIBLE, loadingAd.getVisibility());
        assertTrue(message("GeneralBridges.OnNativeAdShowed").contains("\"where\":\"loading\""));
        // Completion comes between 200 and 300 ms after the ad shows: it is absent at 200 and
        // present with an empty payload at 300. By then everything over the player has been
        // removed.
        idleFor(200);
        assertNull(message("GeneralBridges._OnLoadingAdsShowingCompleted"));
        idleFor(100);
        assertEquals("", message("GeneralBridges._OnLoadingAdsShowingCompleted"));
        assertEquals(1, content(activity).getChildCount());
    }

    @Test
    public void reloginStoresAndRefreshesTheNativeAdConfig() {
        startActivity();
        new GiftAccountBridge().LoginSucceed(USER, CONFIG);
        shadowOf(getMainLooper()).idle();
        // With the base config, so_reward_1 is not available before the relogin.
        assertFalse(AdsManager.getInstance().isPlacementKeyAvailable("so_reward_1"));
        String config = "{\"native_ads_configs\":{\"facebook\":{\"priority\":1,\"enable\":true,"
                + "\"placement_map\":{\"so_reward_1\":\"fb_sr1\"}}}}";
        // A relogin both stores the new config and rebuilds availability from it. so_reward_1 is
        // now mapped, and game, which the new map lacks, is not.
        relogin(USER, config);
        assertEquals(config, BaseSharePreference.getParam(RuntimeEnvironment.getApplication(), "remote_config", ""));
        assertTrue(AdsManager.getInstance().isPlacementKeyAvailable("so_reward_1"));
        assertFalse(AdsManager.getInstance().isPlacementKeyAvailable("game"));
    }

    @Test
    public void cardStyleOpensTheRewardDialogThatReportsShowClickAndFinish() {
        startActivity();
        relogin(USER, CONFIG);
        // The card_woody style opens the reward dialog. Its showPlace becomes the "where" field of
        // the later reports.
        new GiftNativeAdsBridge().showNativeAd("{\"adStyle\":\"card_woody\",\"showPlace\":\"level_end\"}");
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardNativeAdDialog && dialog.isShowing());
        // Cleared so the message checks below see only what the dialog sends.
        UnityPlayer.sentMessages.clear();

        Facebook ad = loaded("fb_game");
        String shown = "{\"where\":\"level_end\",\"platform\":\"facebook\",\"placementId\":\"fb_game\"}";
        // The show and click reports carry the same JSON: place, platform name and placement id.
        assertEquals(shown, message("GeneralBridges.OnNativeAdShowed"));
        ad.onAdClicked(null);
        assertEquals(shown, message("GeneralBridges.OnNativeAdClicked"));

        View close = dialog.findViewById(R.id.win_dialog_close_iv);
        // The close button stays hidden for just under three seconds and is visible at 3000 ms.
        idleFor(2900);
        assertEquals(View.GONE, close.getVisibility());
        idleFor(100);
        assertEquals(View.VISIBLE, close.getVisibility());
        // The finish report is sent only after the close button is clicked and the dialog
        // dismissed.
        assertNull(message("GeneralBridges.OnNativeAdFinished"));
        close.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("", message("GeneralBridges.OnNativeAdFinished"));

        // a config without ui params shows the card with its ad words
        relogin(USER, CONFIG.replace(",\"ui_params_config\":{\"is_not_show_ad_words\":false}", ""));
        new GiftNativeAdsBridge().showNativeAd("{\"adStyle\":\"card_woody\",\"showPlace\":\"level_end\"}");
        shadowOf(getMainLooper()).idle();
        // A new dialog is opened, so the card works without the ui_params_config block.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bigWinAdShowsOverThePlayerAndHides() {
        // frames come with the clock, as on a device: the ad's highlights loop without end
        ShadowChoreographer.setPaused(true);
        Activity activity = startActivity();
        relogin(USER, CONFIG);
        GiftNativeAdsBridge bridge = new GiftNativeAdsBridge();
        // Two big-win requests in a row still leave only one WinDialog over the player.
        bridge.showNativeAd("{\"adStyle\":\"big_win_cat\",\"showPlace\":\"win\"}");
        bridge.showNativeAd("{\"adStyle\":\"big_win_huge\",\"showPlace\":\"win\"}");
        shadowOf(getMainLooper()).idle();
        assertEquals(1, countOver(activity, WinDialog.class));
        loaded("fb_game");
        assertTrue(message("GeneralBridges.OnNativeAdShowed").contains("\"where\":\"win\""));
        // Three seconds pass while shown before the hide call removes the dialog.
        idleFor(3000);
        bridge.hideBigWinAd();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, countOver(activity, WinDialog.class));
    }

    @Test
    public void playerBannerShowsAtTheBottomAndHides() {
        Activity activity = startActivity();
        relogin(USER, CONFIG);
        GiftNativeAdsBridge bridge = new GiftNativeAdsBridge();
        bridge.showPlayerBannerAd("banner");
        shadowOf(getMainLooper()).idle();
        // The banner is the only NativeAdView over the player and is added last. It has an action
        // view, sits at the bottom, and triggers exactly one real load for fb_banner.
        assertEquals(1, countOver(activity, NativeAdView.class));
        View banner = content(activity).getChildAt(content(activity).getChildCount() - 1);
        assertNotNull(banner.findViewById(R.id.ad_action_tv));
        assertEquals(android.view.Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(1, logs("realLoadAds platform:Facebook placementId:fb_banner"));
        bridge.hidePlayerBannerAd();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, countOver(activity, NativeAdView.class));
    }

    @Test
    public void sceneLoadAddsOneSearchAdPerHomeKey() {
        Activity activity = startActivity();
        relogin(USER, CONFIG);
        Gift3Bridge bridge = new Gift3Bridge();
        // Two scene loads add two search ads to one container, not two containers. The second ad
        // uses so_home_2, which is loaded once.
        bridge.onG3SceneLoaded();
        bridge.onG3SceneLoaded();
        shadowOf(getMainLooper()).idle();
        ViewGroup so = (ViewGroup) content(activity).getChildAt(content(activity).getChildCount() - 1);
        assertEquals(2, so.getChildCount());
        assertEquals("so_home_2", ((NativeAdView) so.getChildAt(1)).getPlacementKey());
        assertEquals(1, logs("realLoadAds platform:Facebook placementId:fb_so2"));
        // search ads report no show to the game
        loaded("fb_so1");
        assertNull(message("GeneralBridges.OnNativeAdShowed"));
    }

    @Test
    public void realSdkLoadsEndInTheirErrorPathAndOnlyFailedOnesAreRequestedAgain() throws Exception {
        startActivity();
        // ids of its own: requests of the tests before may still run
        relogin(USER, CONFIG.replace("fb_game", "fb_pipe").replace("ca-app-pub-1/1", "ca-app-pub-1/2"));
        // One-element array so the anonymous callback can hand back its result.
        final ReformedNativeAd[] got = new ReformedNativeAd[1];
        AdsManager.getInstance().fetchNativeAd("game", new AdCallback<ReformedNativeAd>() {
            @Override
            public void handle(ReformedNativeAd ad) {
                got[0] = ad;
            }
        });
        // One fetch starts one real load on each platform of the placement.
        assertEquals(1, logs("realLoadAds platform:Facebook placementId:fb_pipe"));
        assertEquals(1, logs("realLoadAds platform:Admob placementId:ca-app-pub-1/2"));
        // a second ask while both requests run starts none
        AdsManager.getInstance().fetchNativeAd("game", null);
        assertEquals(1, logs("realLoadAds platform:Facebook placementId:fb_pipe"));
        // Waits for Facebook's request to fail with code 1000. The callback still has no ad,
        // because AdMob has not answered.
        awaitMain(() -> logs("onNativeAdLoadFailed platform:Facebook placementId:fb_pipe error:1000") == 1);
        assertNull(got[0]);
        // Facebook's request has ended, AdMob's (no answer here) still runs
        AdsManager.getInstance().fetchNativeAd("game", null);
        // Only the ended Facebook request is started again; the running AdMob one is left alone.
        assertEquals(2, logs("realLoadAds platform:Facebook placementId:fb_pipe"));
        assertEquals(1, logs("realLoadAds platform:Admob placementId:ca-app-pub-1/2"));
    }
}
