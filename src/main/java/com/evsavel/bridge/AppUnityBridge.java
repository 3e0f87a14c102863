/*
 * Exposes game-side actions to native Android code under the Unity object name GeneralBridges.
 * These cover analytics forwarding, error reporting, rate-us and feedback dialogs, clipboard,
 * vibration, toasts, exit and local reminders. Analytics methods take every argument as a string
 * and convert the numbers themselves before handing off to TrackCenter. Work that touches views or
 * system services is posted with runOnUiThread on UnityPlayer.currentActivity, so that activity
 * must be set before these methods are called. The static _OnUnityEvent goes the other way: it
 * packs an event into JSON and sends it to Unity.
 */
package com.evsavel.bridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evsavel.Gift3Application;
import com.evsavel.activity.CustomUnityPlayerActivity;
import com.evsavel.bridge.pojo.DataCenter;
import com.evsavel.bridge.pojo.RemindNotifyInfo;
import com.evsavel.common.notify.LocalNotify;
import com.evsavel.common.track.TrackCenter;
import com.evsavel.common.util.EmailUtils;
import com.evsavel.common.util.LoggerUtils;
import com.evsavel.dialog.rateus.NewRateUsDialogFactory;
import com.evsavel.dialog.rateus.NewRateUsImproveDialog;
import com.evsavel.gameservice.base.MobileSDKInitalCache;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;

/**
 * Bridge for general app services; GiftAccountBridge and GiftNativeAdsBridge answer under the same
 * Unity object name.
 */
public class AppUnityBridge extends Bridge {

    private final static String BridgeName = "GeneralBridges";

    @Override
    protected String getBridgeName() {
        return BridgeName;
    }

    //统计信息相关
    public void onEvent(String eventId, String eventKey, String eventValue) {
        TrackCenter.getInstance().onEvent(eventId, eventKey, eventValue);
    }

    public void onStartGameLevel(String level) {
        TrackCenter.getInstance().onStartGameLevel(level);
    }

    public void onFinishGameLevel(String level) {
        TrackCenter.getInstance().onFinishGameLevel(level);
    }

    public void onFailGameLevel(String level) {
        TrackCenter.getInstance().onFailGameLevel(level);
    }


    public void onGameBuy(String item, String number, String price) {
        // number must parse as an int and price as a double; a malformed string such as "2.5" for
        // number throws NumberFormatException before anything is tracked.
        TrackCenter.getInstance().onGameBuy(item, Integer.parseInt(number), Double.parseDouble(price));
    }

    public void onGameUse(String item, String number, String price) {
        TrackCenter.getInstance().onGameUse(item, Integer.parseInt(number), Double.parseDouble(price));
    }

    public void onGamePay(String money, String coin, String source) {
        // source is parsed as an int while money and coin become doubles, e.g. ("0.99", "100",
        // "1") becomes 0.99, 100.0 and 1.
        TrackCenter.getInstance().onGamePay(Double.parseDouble(money), Double.parseDouble(coin), Integer.parseInt(source));
    }

    public void onGameBonus(String item, String num, String price, String trigger) {
        // num and trigger are ints and price is a double; any parse failure throws before
        // TrackCenter is reached.
        TrackCenter.getInstance().onGameBonus(item, Integer.parseInt(num), Double.parseDouble(price), Integer.parseInt(trigger));
    }

    /**
     * Builds {"event_id", "event_key", "event_value"} and delivers it to the _OnUnityEvent method
     * of the GeneralBridges object; because it is static, it can be called without a bridge
     * instance.
     */
    public static void _OnUnityEvent(String eventId, String eventKey, String eventValue) {
        JsonObject eventObject = new JsonObject();
        eventObject.addProperty("event_id", eventId);
        eventObject.addProperty("event_key", eventKey);
        eventObject.addProperty("event_value", eventValue);
        CallUnity(BridgeName, "_OnUnityEvent", eventObject.toString());
    }

    public void reportError(String errorMsg) {
        UMGameAgent.reportError(UnityPlayer.currentActivity, errorMsg);
    }

    public void showRateUs() {
        // The dialog is created first and the listener is then registered on the factory, so the
        // dialog's feedback button leads into feedback() below.
        NewRateUsDialogFactory.getInstance().createDialog(UnityPlayer.currentActivity, NewRateUsDialogFactory.DialogType.NewRateUsDialog);
        NewRateUsDialogFactory.getInstance().setOnClickListener(new NewRateUsImproveDialog.OnClickListener() {
            @Override
            public void FeedBackClick(View view) {
                feedback();
            }
        });
    }

    public void feedback() {
        // Sends a feedback email with the user id, app version and app name to the address from
        // the remote config's misc section; the second argument is passed as null.
        EmailUtils.sendError(UnityPlayer.currentActivity, null,
                DataCenter.getInstance().getUserId(),
                MobileSDKInitalCache.getInstance().getVersionName(),
                Gift3Application.getInstance().getAppName(),
                DataCenter.getInstance().getRemoteConfig().miscConfig.feedbackEmail);
    }

    public void copyTextToClipboard(final String text) {
        // Clipboard work is posted to the UI thread; the text is stored under the label "text" and
        // a short "Copied" toast confirms it.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) UnityPlayer.currentActivity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", text);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(UnityPlayer.currentActivity, "Copied", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void deviceShake() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Vibrator vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates for 300 milliseconds.
                vibrator.vibrate(300);
            }
        });
    }

    public void showToast(final String toastMsg) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityPlayer.currentActivity, toastMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void Exit() {
        // The cast assumes the current activity is a CustomUnityPlayerActivity; any other activity
        // makes this throw ClassCastException on the UI thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CustomUnityPlayerActivity)UnityPlayer.currentActivity).exit();
            }
        });
    }

    public void remindLocalNotify(final String remindNotifyInfo) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoggerUtils.e("remindNotifyInfo:" + remindNotifyInfo);
                // The argument is JSON for RemindNotifyInfo: remindType selects the reminder, and
                // chestDesc and time are passed to whichever kind is chosen.
                RemindNotifyInfo notifyInfo = new Gson().fromJson(remindNotifyInfo, RemindNotifyInfo.class);
                // time is clamped to at least 1000, so 0 or -5 become 1000 while 5000 passes
                // through unchanged.
                long time = Math.max(1000, notifyInfo.time);
                // Four remindType strings are recognised; any other value, including null,
                // schedules nothing.
                if ("chest_full".equals(notifyInfo.remindType)) {
                    LocalNotify.remindChestFull(notifyInfo.chestDesc, time);
                } else if ("forget_open_chest".equals(notifyInfo.remindType)) {
                    LocalNotify.remindForgetOpenChest(notifyInfo.chestDesc, time);
                } else if ("cooldown_gift_card".equals(notifyInfo.remindType)) {
                    LocalNotify.remindGiftCardCooldown(notifyInfo.chestDesc, time);
                } else if ("cooldown_day".equals(notifyInfo.remindType)) {
                    LocalNotify.remindDayCooldown(notifyInfo.chestDesc, time);
                }
            }
        });
    }
}
