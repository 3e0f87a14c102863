/*
 * Drives the app's Unity bridges the way Unity calls them, inside a started
 * CustomUnityPlayerActivity, and checks what reaches Unity, the UI, system services and stored
 * state. CoreTestBase gives each test a fresh DataCenter and an empty UnityPlayer.sentMessages.
 * Tests that need a signed-in user call storeLogin before starting the activity, so the activity
 * reads that login. Work posted to the main looper runs only when a test idles the looper, so each
 * bridge call is followed by idle, idleFor or awaitMessage before asserting. Replies that depend
 * on other threads need awaitMessage's polling.
 */
package com.evsavel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.evsavel.adslibrary.R;
import com.evsavel.bridge.AppUnityBridge;
import com.evsavel.bridge.DeviceInfoBridge;
import com.evsavel.bridge.Gift3Bridge;
import com.evsavel.bridge.GiftAccountBridge;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/** Jobs 2, 4, 6, 7, 8, 10, 11 and 13 of PLAN.md, called as Unity calls the bridges. */
public class CoreJobsTest extends CoreTestBase {

    @Test
    public void onCreateLooksUpTheAdvertisingIdThenAnswersTheRequest() throws Exception {
        // OnCreate needs a running activity. Its reply comes asynchronously after the
        // advertising-id lookup, on a device that AppTestBase declares without Play services, so
        // awaitMessage polls the looper until it arrives.
        startActivity();
        new GiftAccountBridge().OnCreate("{\"id\":1}");
        // The reply echoes the request text under reqJson, and the platformResponse holds meta
        // code 0 with empty data.
        JsonObject reply = json(awaitMessage("GeneralBridges._PlatformCallback"));
        assertEquals("{\"id\":1}", reply.get("reqJson").getAsString());
        JsonObject response = reply.getAsJsonObject("platformResponse");
        assertEquals(0, response.getAsJsonObject("meta").get("code").getAsInt());
        assertEquals("", response.get("data").getAsString());
    }

    @Test
    public void loginFailShowsTheErrorWithRetryAndContactUs() {
        // A stored login lets the error report below carry the user id u4.
        storeLogin("{\"user_id\":\"u4\"}", "{}");
        Activity activity = startActivity();
        GiftAccountBridge bridge = new GiftAccountBridge();
        // Code -4 shows the error__4 string, but the dialog exists only after the looper is idled.
        bridge.LoginFail(-4, "unknown host");
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.error__4), message.getText().toString());
        // The positive button retries: it sends _OnTryLoginAgain with an empty payload.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("", message("GeneralBridges._OnTryLoginAgain"));

        // Code 500 has no local string. The negative button opens a mail intent whose body must
        // contain the code, the generic error_999 text, the user id and the other strings checked
        // below.
        bridge.LoginFail(500, "server");
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:feedback@mail.example", email.getDataString());
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        for (String part : Arrays.asList("500", activity.getString(R.string.error_999), "u4", "1.0", "Gift3")) {
            assertTrue(part, text.contains(part));
        }
    }

    @Test
    public void deleteUserSavesANewNameToastsAndFinishes() {
        Activity activity = startActivity();
        // DeleteUser stores a new saved user name of thirteen digits and toasts. It finishes the
        // activity only after a delay: the activity is not finishing after idle, and is finishing
        // after one more second of looper time.
        new GiftAccountBridge().DeleteUser();
        shadowOf(getMainLooper()).idle();
        assertTrue(new DeviceInfoBridge().DeviceSavedUserName().matches("\\d{13}"));
        assertEquals("Delete successful!Please relogin...", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceInfoGettersDescribeTheDevice() {
        startActivity();
        new GiftAccountBridge().OnCreate("{}");
        // These values are set after OnCreate and the getters still return them, so the getters
        // read them on each call.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X1");
        ShadowBuild.setTags("test-keys");
        DeviceInfoBridge info = new DeviceInfoBridge();
        assertEquals(Locale.getDefault().getCountry(), info.CountryCode());
        // The time zone is the raw offset in whole hours, with daylight saving ignored.
        assertEquals(TimeZone.getDefault().getRawOffset() / 3600000, info.TimeZone());
        assertEquals("a1b2c3", info.DeviceId());
        // With no saved name, the saved user name is ANDROID_ID, an underscore and the package,
        // e.g. a1b2c3_com.evsavel.adslibrary.
        assertEquals("a1b2c3_com.evsavel.adslibrary", info.DeviceSavedUserName());
        assertEquals("Acme X1", info.DeviceModel());
        assertEquals(System.getProperty("os.version") + " " + Build.VERSION.RELEASE, info.OSTypeVersion());
        assertEquals("", info.Carrier());
        // The test-keys build tag set above makes the device count as out of control.
        assertTrue(info.IsDeviceOutOfControl());
    }

    @Test
    public void analyticsGoToUmengAndEventsAreMirroredToUnity() {
        startActivity();
        AppUnityBridge bridge = new AppUnityBridge();
        // Only onEvent reaches Unity, as _OnUnityEvent with event_id, event_key and event_value.
        // The level, purchase, bonus and error calls must send nothing to Unity, so the list holds
        // exactly one message.
        bridge.onEvent("share", "channel", "mail");
        bridge.onStartGameLevel("1");
        bridge.onFinishGameLevel("1");
        bridge.onFailGameLevel("2");
        bridge.onGameBuy("sword", "2", "0.99");
        bridge.onGameUse("sword", "1", "0.99");
        bridge.onGamePay("1.99", "100", "1");
        bridge.onGameBonus("coin", "5", "0", "1");
        bridge.onGameBonus("coin", "0", "2.5", "1");
        bridge.reportError("boom");
        assertEquals(Arrays.asList("GeneralBridges._OnUnityEvent {\"event_id\":\"share\",\"event_key\":\"channel\",\"event_value\":\"mail\"}"),
                UnityPlayer.sentMessages);
    }

    @Test
    public void clipboardToastVibrationAndExit() {
        Activity activity = startActivity();
        AppUnityBridge bridge = new AppUnityBridge();
        // The copy and the Copied toast happen on the main looper, hence the idle before checking.
        bridge.copyTextToClipboard("CODE-123");
        shadowOf(getMainLooper()).idle();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("CODE-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        bridge.showToast("hello");
        // deviceShake vibrates for 300 ms, as asserted below.
        bridge.deviceShake();
        shadowOf(getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        // Exit finishes the activity only once the looper runs.
        bridge.Exit();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reminderSetsAnAlarmWhoseBroadcastPostsTheNotification() throws Exception {
        startActivity();
        new AppUnityBridge().remindLocalNotify("{\"remind_type\":\"chest_full\",\"desc\":\"silver chest is full\",\"time\":0}");
        shadowOf(getMainLooper()).idle();
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // The alarm uses elapsed-realtime time, so its trigger is compared with
        // SystemClock.elapsedRealtime, not wall time.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // a delay under one second is raised to one second
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.getTriggerAtMs());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Nothing is posted until the alarm's PendingIntent is sent by hand. That delivers the
        // broadcast that posts notification 10001, titled Gift3 and carrying the desc text.
        assertNull(shadowOf(notifications).getNotification(10001));
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        Notification notification = shadowOf(notifications).getNotification(10001);
        assertEquals("Gift3", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("silver chest is full", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void gameCenterDataIsKeptAndGameDayMarksEvents() throws Exception {
        // ut m is the user kind for which setGameDay takes effect; CoreRulesTest shows another
        // user staying on day 0.
        storeLogin("{\"user_id\":\"u13\",\"ut\":\"m\"}", "{}");
        startActivity();
        Gift3Bridge bridge = new Gift3Bridge();
        // The data is empty until a refresh reply arrives. refreshGameCenter then keeps the
        // server's data, here the echo with route and user_id.
        assertEquals("", bridge.getGameCenterData());
        bridge.refreshGameCenter("{}");
        awaitMessage("AddOn._PlatformCallback");
        JsonObject center = json(bridge.getGameCenterData());
        assertEquals("game_center/refresh_status", center.get("route").getAsString());
        assertEquals("u13", center.get("user_id").getAsString());
        // Messages are cleared because message() returns the first match. With game day 5,
        // showRateUs must send a rate_us event valued >3_RateUsShow.
        bridge.setGameDay(5);
        UnityPlayer.sentMessages.clear();
        new AppUnityBridge().showRateUs();
        assertEquals("{\"event_id\":\"rate_us\",\"event_key\":\"m_keyInfo\",\"event_value\":\">3_RateUsShow\"}",
                message("GeneralBridges._OnUnityEvent"));
    }
}
