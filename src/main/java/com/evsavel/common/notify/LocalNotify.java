/*
 * Schedules delayed local reminders. Each remind method picks a fixed notification id, removes any
 * notification already shown under it, and calls notify, which sets an AlarmManager alarm that
 * later broadcasts to LocalNotificationPublisher. init must be called with a context before any
 * other method, since all of them use the stored mContext. Chest reminders derive both an id
 * offset and a large icon from the description text, so each chest kind keeps its own notification
 * slot. Because the PendingIntent request code is the notification id, scheduling the same id
 * again replaces the pending alarm instead of adding a second one.
 */
package com.evsavel.common.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationManagerCompat;

import com.evsavel.Gift3Application;
import com.evsavel.adslibrary.R;

public class LocalNotify {

    /**
     * Must be set by init before any reminder is scheduled; every method below reads it.
     */
    private static Context mContext;

    /**
     * Chest ids are bases: an offset of 0 to 3 is added, so chest-full reminders use 10000 to
     * 10003 and forget-open reminders use 20000 to 20003.
     */
    public static int REMIND_CHEST_FULL_NOTIFICATION_ID = 10000;
    public static int REMIND_FORGET_OPEN_CHEST_NOTIFICATION_ID = 20000;
    /**
     * The two cooldown ids are fixed single slots outside both chest ranges.
     */
    public static int REMIND_DAY_COOLDOWN = 30000;
    public static int REMIND_GIFT_CARD_COOLDOWN = 30001;

    /**
     * Indexed by the offset computed in the chest methods, so the order must stay: 0 for "golden",
     * 1 for "silver", 2 for "video", 3 for "special".
     */
    private static int[] chestRes = new int[]{
            R.drawable.golden_chest_open,
            R.drawable.silvery_chest_open,
            R.drawable.game_chest_open,
            R.drawable.nativechest
    };


    public static void init(Context context) {
        mContext = context;
    }

    public static void remindDayCooldown(String remindDesc, long time) {
        NotificationManagerCompat.from(mContext).cancel(REMIND_DAY_COOLDOWN);
        String appName = Gift3Application.getInstance().getAppName();
        // time is passed straight through as the delay in milliseconds from now.
        notify(REMIND_DAY_COOLDOWN, null, appName, remindDesc,
                null, Gift3Application.getInstance().getAppIcon(), time);
    }

    public static void remindGiftCardCooldown(String remindDesc, long time) {
        NotificationManagerCompat.from(mContext).cancel(REMIND_GIFT_CARD_COOLDOWN);
        String appName = Gift3Application.getInstance().getAppName();
        notify(REMIND_GIFT_CARD_COOLDOWN, null, appName, remindDesc,
                null, Gift3Application.getInstance().getAppIcon(), time);
    }

    public static void remindChestFull(String remindDesc, long time) {
        // Checks run in order and the first match wins; text matching none keeps 0 and so shares
        // the golden slot and icon. Example: "silver chest is full" gives offset 1, notification
        // id 10001 and icon silvery_chest_open.
        int id = 0;
        if (remindDesc.contains("golden")) {
            id = 0;
        } else if (remindDesc.contains("silver")) {
            id = 1;
        } else if (remindDesc.contains("video")) {
            id = 2;
        } else if (remindDesc.contains("special")) {
            id = 3;
        }
        // Removes a notification already posted under this id; the pending alarm itself is
        // replaced by the new one set in notify.
        NotificationManagerCompat.from(mContext).cancel(REMIND_CHEST_FULL_NOTIFICATION_ID + id);
        String appName = Gift3Application.getInstance().getAppName();
        notify(REMIND_CHEST_FULL_NOTIFICATION_ID + id, null, appName, remindDesc,
                null, chestRes[id], time);
    }

    public static void remindForgetOpenChest(String remindDesc, long time) {
        // Same mapping as remindChestFull but based at 20000, for example a "special" description
        // gives id 20003 with the nativechest icon.
        int id = 0;
        if (remindDesc.contains("golden")) {
            id = 0;
        } else if (remindDesc.contains("silver")) {
            id = 1;
        } else if (remindDesc.contains("video")) {
            id = 2;
        } else if (remindDesc.contains("special")) {
            id = 3;
        }
        NotificationManagerCompat.from(mContext).cancel(REMIND_FORGET_OPEN_CHEST_NOTIFICATION_ID + id);
        String appName = Gift3Application.getInstance().getAppName();
        notify(REMIND_FORGET_OPEN_CHEST_NOTIFICATION_ID + id, null, appName, remindDesc,
                null, chestRes[id], time);
    }

    /**
     * delay is in milliseconds from now, not a wall-clock time. For example, elapsedRealtime
     * 1,000,000 plus 60,000 fires one minute later. A null delay fires at once.
     */
    public static void notify(int notiId, String ticker, String title, String text,
                              String info, int largeIcnResId, Long delay) {
        //用开机后的毫秒计时,不随系统时间变动
        long triggerAtElapsed = SystemClock.elapsedRealtime();
        if (delay != null) {
            triggerAtElapsed += delay;
        }

        PendingIntent pendingIntent = getPendingIntent(notiId, title, text, largeIcnResId);

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The WAKEUP type wakes the device when the alarm is due; a trigger time that is already
        // reached fires at once.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtElapsed, pendingIntent);
    }

    private static PendingIntent getPendingIntent(int notiId,
                                                  String title, String text, int largeIcnResId) {
        Intent notificationIntent = new Intent(mContext, LocalNotificationPublisher.class);
        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_ID, notiId);
        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_TITLE, title);
        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_CONTENT, text);
        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_LARGE_ICON_RES_ID, largeIcnResId);
        // Using notiId as request code keeps each id's PendingIntent distinct, and
        // FLAG_UPDATE_CURRENT puts the new title, text and icon into an existing one.
        return PendingIntent.getBroadcast(mContext, notiId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
