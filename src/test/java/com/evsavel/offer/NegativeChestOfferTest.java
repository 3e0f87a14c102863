/*
 * Checks the negative chest dialog that Unity opens with ShowNegativeNativeDialog, filled with a
 * DU offer from the served ads file, and the broadcasts that report the offer's app installed.
 * Before each test an activity is opened and DuOfferManager's offer list is emptied.
 * loginWithOffers then logs in with a DU offer placement and waits until the preload is over. A
 * download click adds the offer to DataCenter's to-install list; an install broadcast whose rank
 * matches a pending offer whose package is present removes that offer and tells Unity. Results are
 * read from UnityPlayer.sentMessages and from private fields by reflection.
 */
package com.evsavel.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.evsavel.CoreTestBase;
import com.evsavel.adslibrary.R;
import com.evsavel.bridge.Gift3Bridge;
import com.evsavel.bridge.GiftAccountBridge;
import com.evsavel.bridge.pojo.DataCenter;
import com.evsavel.dialog.NegativeChestDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** Job 16: the negative chest dialog with a DU offer from the stand-in DU ad server. */
public class NegativeChestOfferTest extends CoreTestBase {

    private Activity activity;

    @BeforeClass
    public static void adsFile() throws Exception {
        // Slot 161 lists "Low Offer" (rank 2) before "Top Offer" (rank 7).
        serveDuAds("{\"ads\": {\"161\": ["
                + "{\"id\": 1, \"pkg\": \"com.offer.low\", \"title\": \"Low Offer\", \"rank\": 2},"
                + "{\"id\": 2, \"pkg\": \"com.offer.top\", \"title\": \"Top Offer\", \"rank\": 7}]}}");
    }

    @AfterClass
    public static void noAdsFile() {
        // Removes the duad.ads.file setting so test classes run later in the same JVM do not read
        // this file.
        System.clearProperty("duad.ads.file");
    }

    @Before
    public void openGame() {
        activity = startActivity();
        // DuOfferManager is a singleton that outlives each test, so offers from an earlier test
        // are cleared here and only the login preload refills the list. This relies on the private
        // field name duOfferQuestList.
        ReflectionHelpers.<List<?>>getField(DuOfferManager.getInstance(), "duOfferQuestList").clear();
    }

    private static boolean sent(String prefix, String part) {
        for (String message : UnityPlayer.sentMessages) {
            if (message.startsWith(prefix) && message.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Logs in with a DU offer placement, as the game does, and waits for the preload's offers. */
    private void loginWithOffers(String placement, final String topTitle) throws Exception {
        new GiftAccountBridge().LoginSucceed("{\"user_id\":\"u16\"}",
                "{\"misc_config\":{\"duoffer_config\":{\"placement_id\":\"" + placement + "\",\"cache_count\":5}}}");
        // Each poll moves the clock 50 ms. With a title, it waits until the first offer is the
        // expected one; "Top Offer" must come first although the file lists it second, i.e. the
        // list is held highest rank first. With null, it waits until the loader's inLoading flag
        // is false, so a load that finds nothing also ends the wait.
        awaitMain(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<DuOfferBean> offers = ReflectionHelpers.getField(DuOfferManager.getInstance(), "duOfferQuestList");
            return topTitle == null ? !ReflectionHelpers.<Boolean>getField(
                    ReflectionHelpers.getField(DuOfferManager.getInstance(), "mIncentDuapp"), "inLoading")
                    : !offers.isEmpty() && topTitle.equals(offers.get(0).appName);
        });
    }

    private Dialog showNegativeChest() {
        // frames only as the clock is moved on: the download button's punch animation never ends
        ShadowChoreographer.setPaused(true);
        // The reward of 50 must show as "+50".
        new Gift3Bridge().ShowNegativeNativeDialog(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NegativeChestDialog && dialog.isShowing());
        assertEquals("+50", ((TextView) dialog.findViewById(R.id.tv_reward)).getText().toString());
        return dialog;
    }

    private static PackageInfo pkg(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    @Test
    public void negativeChestOfferClickAndInstallReachUnity() throws Exception {
        loginWithOffers("161", "Top Offer");
        Dialog dialog = showNegativeChest();
        // the highest ranked offer is shown, its download button punches in a loop
        assertEquals("Top Offer", ((TextView) dialog.findViewById(R.id.tv_ad_name)).getText().toString());
        assertTrue(sent("GeneralBridges._OnUnityEvent", "_dialog_show"));
        assertTrue(sent("GeneralBridges._OnUnityEvent", "_ad_show"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // After two seconds the download button's punch animation exists in the dialog's
        // btnPunchAnim field.
        assertNotNull(ReflectionHelpers.getField(dialog, "btnPunchAnim"));

        dialog.findViewById(R.id.btn_download).performClick();
        // Two clicks, yet one pending offer below: the same offer is not queued twice.
        dialog.findViewById(R.id.btn_download).performClick();
        assertTrue(sent("AddOn.OnClickedAdForNegativeChest", ""));
        assertTrue(sent("GeneralBridges._OnUnityEvent", "_ad_click"));
        assertEquals(1, DataCenter.getInstance().getToInstallDuOffer().size());

        // the offer's app is installed: the DU SDK's install broadcast reaches the receiver
        shadowOf(activity.getPackageManager()).installPackage(pkg("com.offer.top"));
        // The system's package-added broadcast for the offer's package; the idle below delivers
        // it.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.offer.top")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent("AddOn.OnDownloadedAdForNegativeChest", ""));
        assertTrue(sent("GeneralBridges._OnUnityEvent", "_ad_download"));
        // The installed offer leaves the pending list.
        assertTrue(DataCenter.getInstance().getToInstallDuOffer().isEmpty());
        // two clicks, one install: one install broadcast
        assertFalse(sent("GeneralBridges._OnUnityEvent", "To install offers is Empty"));

        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
        // Closing the dialog also drops its punch animation.
        assertNull(ReflectionHelpers.getField(dialog, "btnPunchAnim"));
    }

    @Test
    public void negativeChestWithoutOffersShowsOnlyTheReward() throws Exception {
        // Slot 162 has no ads in the file, so there is no title to wait for; the wait ends when
        // loading stops.
        loginWithOffers("162", null);
        Dialog dialog = showNegativeChest();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // With no offer the ad name stays empty, no ad-shown event goes out and no punch animation
        // starts.
        assertEquals("", ((TextView) dialog.findViewById(R.id.tv_ad_name)).getText().toString());
        assertFalse(sent("GeneralBridges._OnUnityEvent", "_ad_show"));
        assertNull(ReflectionHelpers.getField(dialog, "btnPunchAnim"));
    }

    private void install(int rank) {
        // as the DU SDK sends it
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.duapps.ad.ACTION_INSTALL")
                .setPackage(activity.getPackageName()).putExtra("ad_inct_rank", rank));
        // A short idle lets the broadcast reach its receiver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void installBroadcastRules() {
        // Nothing is pending yet, so the receiver reports the empty list.
        install(3);
        assertTrue(sent("GeneralBridges._OnUnityEvent", "To install offers is Empty"));

        DuOfferBean offer = new DuOfferBean();
        offer.appId = "com.offer.pending";
        offer.rank = 3;
        // Adds a rank 3 offer for com.offer.pending straight into DataCenter, without any dialog
        // click.
        DataCenter.getInstance().AddToInstallDuOffer(offer);
        // Rank 4 does not match the pending offer's rank 3.
        install(4);
        assertTrue(sent("GeneralBridges._OnUnityEvent", "Rank not equals"));
        // the rank matches but the app is not there: the offer waits
        install(3);
        assertTrue(sent("GeneralBridges._OnUnityEvent", "Offer app not installed"));
        assertEquals(1, DataCenter.getInstance().getToInstallDuOffer().size());
        assertFalse(sent("AddOn.OnDownloadedAdForNegativeChest", ""));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg("com.offer.pending"));
        // Once the package is present, the same rank 3 broadcast tells Unity the offer was
        // downloaded and empties the pending list.
        install(3);
        assertTrue(sent("AddOn.OnDownloadedAdForNegativeChest", ""));
        assertTrue(DataCenter.getInstance().getToInstallDuOffer().isEmpty());
    }
}
