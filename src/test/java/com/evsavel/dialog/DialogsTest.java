/*
 * Drives the rate-us, cool-down and box reward dialogs through the calls Unity makes on
 * AppUnityBridge and Gift3Bridge, with a fresh activity opened before each test. Each test fetches
 * the dialog just shown with ShadowDialog.getLatestDialog, taps views by id, and moves the main
 * looper's clock with idleFor so the dialogs' delayed steps run. Results are checked three ways:
 * images by the resource id they were made from, intents the activity started, and messages
 * recorded in UnityPlayer.sentMessages. A dialog must be fetched right after the call that shows
 * it, because getLatestDialog returns only the most recent one.
 */
package com.evsavel.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavel.CoreTestBase;
import com.evsavel.adslibrary.R;
import com.evsavel.bridge.AppUnityBridge;
import com.evsavel.bridge.Gift3Bridge;
import com.evsavel.dialog.cooldown.NewGameCoolDownDialog;
import com.evsavel.dialog.rateus.NewRateUsDialog;
import com.evsavel.dialog.rateus.NewRateUsImproveDialog;
import com.evsavel.dialog.rateus.NewRateUsRecognitionDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Jobs 9, 14 and 15: the rate-us, cool-down and box reward dialogs as Unity opens them. */
public class DialogsTest extends CoreTestBase {

    /**
     * The activity whose started intents the tests read back with getNextStartedActivity; replaced
     * before each test.
     */
    private Activity activity;

    @Before
    public void openGame() {
        activity = startActivity();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due by then, so the dialogs'
     * delayed work, such as switching dialogs or ticking a countdown, happens inside the test.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Robolectric records which resource a drawable was built from; comparing that id with an
     * R.drawable id checks the shown image.
     */
    private static int resOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Throws ClassCastException if the id does not name an ImageView.
     */
    private static int imageOf(Dialog dialog, int id) {
        return resOf(((ImageView) dialog.findViewById(id)).getDrawable());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * True when any recorded message starts with prefix and contains part anywhere, e.g. prefix
     * "GeneralBridges._OnUnityEvent" with part "_RateUsShow". Messages from earlier steps of the
     * same test also match, so it only shows that such a message went out at some point.
     */
    private static boolean sent(String prefix, String part) {
        for (String message : UnityPlayer.sentMessages) {
            if (message.startsWith(prefix) && message.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the stars dialog, taps the given star, and waits 300 ms; the stars dialog must be
     * closed by then. The latest dialog is then the follow-up that the star chose, which is
     * returned.
     */
    private Dialog showRateUs(int star) {
        new AppUnityBridge().showRateUs();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof NewRateUsDialog && rate.isShowing());
        rate.findViewById(star).performClick();
        idleFor(300);
        assertFalse(rate.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rateUsLowRatingSendsFeedbackAndTopRatingOpensStore() {
        // The feedback address from this login config is the one the improve dialog's email intent
        // must carry.
        storeLogin("{}", "{\"misc_config\":{\"feedback_email\":\"feedback@example.com\"}}");

        // Three stars lead to the improve dialog, five stars to the recognition dialog.
        Dialog improve = showRateUs(R.id.new_rate_us_dialog_star_3_iv);
        assertTrue(sent("GeneralBridges._OnUnityEvent", "_RateUsShow"));
        assertTrue(improve instanceof NewRateUsImproveDialog && improve.isShowing());
        improve.findViewById(R.id.new_rate_us_improve_feedback_btn).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the store check
        // below sees only the next one.
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:feedback@example.com", email.getDataString());
        assertFalse(improve.isShowing());

        Dialog recognition = showRateUs(R.id.new_rate_us_dialog_star_5_iv);
        assertTrue(recognition instanceof NewRateUsRecognitionDialog && recognition.isShowing());
        recognition.findViewById(R.id.new_rate_us_recognition_rate_btn).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(sent("GeneralBridges._OnUnityEvent", "_RecognitionShow"));
        assertTrue(sent("GeneralBridges._OnUnityEvent", "_JumpToStore"));
        assertFalse(recognition.isShowing());
    }

    @Test
    public void rateUsStarsLeaveAndSingleTapRules() {
        new AppUnityBridge().showRateUs();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.new_rate_us_dialog_star_2_iv).performClick();
        // a second tap before the switch is ignored: no second dialog, no refill
        rate.findViewById(R.id.new_rate_us_dialog_star_5_iv).performClick();
        // Only the first tap counts: stars 1 and 2 show their pressed images, while stars 3 and 5
        // keep their plain ones although star 5 was tapped.
        assertEquals(R.drawable.dialog_rate_us1_pressed, imageOf(rate, R.id.new_rate_us_dialog_star_1_iv));
        assertEquals(R.drawable.dialog_rate_us2_pressed, imageOf(rate, R.id.new_rate_us_dialog_star_2_iv));
        assertEquals(R.drawable.dialog_rate_us3, imageOf(rate, R.id.new_rate_us_dialog_star_3_iv));
        assertEquals(R.drawable.dialog_rate_us5, imageOf(rate, R.id.new_rate_us_dialog_star_5_iv));
        // 1000 ms is well past the 300 ms that showRateUs allows for the switch.
        idleFor(1000);
        Dialog improve = ShadowDialog.getLatestDialog();
        assertTrue(improve instanceof NewRateUsImproveDialog);
        // leaving the improve dialog sends no email
        improve.findViewById(R.id.new_rate_us_improve_leave_btn).performClick();
        assertFalse(improve.isShowing());
        // Null means the leave button started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the leave icon only closes the stars dialog
        new AppUnityBridge().showRateUs();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.new_rate_us_dialog_leave_iv).performClick();
        idleFor(1000);
        assertFalse(second.isShowing());
        // The same dialog is still the latest, so leaving opened no follow-up dialog.
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    /**
     * Turns the H:M:S countdown text into seconds, e.g. "01:02:03" gives 3600 + 120 + 3 = 3723.
     * Text with fewer than three colon-separated parts throws.
     */
    private static long seconds(Dialog dialog) {
        String[] parts = text(dialog, R.id.cool_down_time).split(":");
        return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
    }

    @Test
    public void coolDownDialogCountsDownBesideTheAdSlot() {
        new Gift3Bridge().showCoolDownDialog();
        // A short idle lets the dialog be shown before it is fetched.
        idleFor(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NewGameCoolDownDialog && dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cool_down_time).getVisibility());
        long start = seconds(dialog);
        // The countdown starts somewhere between zero and one day, both ends excluded.
        assertTrue(start > 0 && start < 24 * 3600);
        idleFor(1000);
        // One second of clock time lowers the count by exactly one.
        assertEquals(start - 1, seconds(dialog));
        // the "game" placement is asked for; no ad network answers here, so the slot keeps its frame
        idleFor(500);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.new_dialog_game_cool_ad_words_ll).getVisibility());
        // The ad title stays empty because no ad was filled.
        assertEquals("", text(dialog, R.id.ad_title_tv));
        // back does not close it, the close button does and the countdown stops
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cooldown_close_btn).performClick();
        idleFor(3000);
        assertFalse(dialog.isShowing());
        // Three more seconds pass after closing and the text still reads start - 1, so the ticker
        // stopped on close.
        assertEquals(start - 1, seconds(dialog));
    }

    @Test
    public void coolDownDialogHidesAdWordsWhenConfigured() {
        // With is_not_show_ad_words set in the UI config, the ad words row is hidden entirely
        // (GONE, not just empty).
        storeLogin("{}", "{\"ui_params_config\":{\"is_not_show_ad_words\":true}}");
        new Gift3Bridge().showCoolDownDialog();
        idleFor(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.new_dialog_game_cool_ad_words_ll).getVisibility());
    }

    /**
     * The style and the comma-separated reward list go into the JSON as-is; the 500 ms wait lets
     * the dialog appear before it is fetched.
     */
    private Dialog showBox(String style, String rewards) {
        new Gift3Bridge().showBoxRewardDialog("{\"box_style\":\"" + style + "\",\"reward_list\":\"" + rewards + "\"}");
        idleFor(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AdBoxDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void boxRewardDialogFlipsCardsAndRepliesOnQuit() {
        // A "Golden" box shows the chest_2_open image, and three rewards give three opens.
        Dialog dialog = showBox("Golden", "11,22,33");
        assertEquals(R.drawable.chest_2_open, imageOf(dialog, R.id.chest_iv));
        assertEquals("3", text(dialog, R.id.tv_box_times));
        View quit = dialog.findViewById(R.id.btn_quit);
        View card = dialog.findViewById(R.id.item_ad_card);
        // Row i holds what the i-th open must show: card back, card front and the get button's
        // background; e.g. the second open (i = 1) expects card_2, card_22 and get_2.
        int[][] looks = {{R.drawable.card_1, R.drawable.card_11, R.drawable.get_1},
                {R.drawable.card_2, R.drawable.card_22, R.drawable.get_2},
                {R.drawable.card_3, R.drawable.card_33, R.drawable.get_3}};
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, quit.getVisibility());
            dialog.findViewById(R.id.container_chest).performClick();
            // The opens left count down with each tap: 2, 1, then 0.
            assertEquals(String.valueOf(2 - i), text(dialog, R.id.tv_box_times));
            assertEquals(looks[i][0], imageOf(dialog, R.id.animation_card));
            // 1200 ms lets the card flip finish before the card's faces are checked.
            idleFor(1200);
            assertEquals(View.VISIBLE, card.getVisibility());
            assertEquals(looks[i][0], imageOf(dialog, R.id.iv_cell_back));
            assertEquals(looks[i][1], imageOf(dialog, R.id.iv_front_outer));
            assertEquals(looks[i][2], resOf(dialog.findViewById(R.id.btn_ad_entry).getBackground()));
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.reward_bar).getVisibility());
            // The rewards 11, 22 and 33 are 11 times (i + 1), so the expected text runs "x 11", "x
            // 22", "x 33".
            assertEquals("x " + (11 * (i + 1)), text(dialog, R.id.tv_reward));
            // the ad card: no ad is preloaded here, so its no-fill is logged
            assertTrue(sent("GeneralBridges._OnUnityEvent", "Golden_" + (i + 1)));
        }
        // Reads the dialog's private mSoundPool field by reflection; renaming that field breaks
        // this check.
        SoundPool pool = ReflectionHelpers.getField(dialog, "mSoundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.chest_ad));
        assertEquals(View.VISIBLE, quit.getVisibility());
        // The rewards are not sent to Unity before quit is tapped.
        assertFalse(sent("AddOn._PlatformCallback", "11,22,33"));
        quit.performClick();
        idleFor(10);
        assertFalse(dialog.isShowing());
        assertTrue(sent("AddOn._PlatformCallback", "11,22,33"));
    }

    @Test
    public void boxRewardChestsAndClosingTapRules() {
        // Each box style paired with the opened chest image it must show.
        String[][] chests = {{"Silver", "" + R.drawable.chest_1_open}, {"Negative", "" + R.drawable.chest_4_open},
                {"Other", "" + R.drawable.chest_3_open}};
        for (String[] chest : chests) {
            // A single reward "5" is used up by the first tap, so the second tap below is the one
            // after the last reward.
            Dialog dialog = showBox(chest[0], "5");
            assertEquals(Integer.parseInt(chest[1]), imageOf(dialog, R.id.chest_iv));
            dialog.findViewById(R.id.container_chest).performClick();
            idleFor(1200);
            // a tap after the last reward closes the dialog and replies, as quit does
            dialog.findViewById(R.id.container_chest).performClick();
            idleFor(10);
            assertFalse(dialog.isShowing());
        }
        // One reply per chest, counted over all messages recorded so far.
        assertEquals(3, count("AddOn._PlatformCallback"));
        // no rewards: nothing to open, the first tap closes
        Dialog empty = showBox("Golden", "");
        // An empty reward list leaves zero opens.
        assertEquals("0", text(empty, R.id.tv_box_times));
        empty.findViewById(R.id.container_chest).performClick();
        idleFor(10);
        assertFalse(empty.isShowing());
    }

    /**
     * Number of recorded messages that start with prefix.
     */
    private static int count(String prefix) {
        int n = 0;
        for (String message : UnityPlayer.sentMessages) {
            if (message.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }
}
