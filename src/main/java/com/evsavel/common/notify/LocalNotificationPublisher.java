/*
 * Receives the broadcast that LocalNotify schedules through AlarmManager and turns its extras into
 * a system notification. Title, text, large-icon resource and notification id are read from the
 * intent under the four key constants below. Tapping the notification opens
 * CustomUnityPlayerActivity and auto-cancel then dismisses it. Posting under the id taken from the
 * intent means a later alarm with the same id replaces the notification already on screen.
 */
package com.evsavel.common.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.evsavel.Gift3Application;
import com.evsavel.activity.CustomUnityPlayerActivity;

/**
 * 本地通知处理器
 */

public class LocalNotificationPublisher extends BroadcastReceiver {

    /**
     * These extra keys are shared with LocalNotify.getPendingIntent; both sides must use the same
     * strings or the values arrive as null or 0.
     */
    public static String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
    public static String NOTIFICATION_CONTENT = "NOTIFICATION_CONTENT";
    public static String NOTIFICATION_LARGE_ICON_RES_ID = "NOTIFICATION_LARGE_ICON_RES_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, CustomUnityPlayerActivity.class);
        String title = intent.getStringExtra(NOTIFICATION_TITLE);
        String content = intent.getStringExtra(NOTIFICATION_CONTENT);
        // A missing icon or id extra defaults to 0.
        int largeIconResId = intent.getIntExtra(NOTIFICATION_LARGE_ICON_RES_ID, 0);
        int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
        Notification notification = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)//铃声震动
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(Gift3Application.getInstance().getAppIcon())
                .setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconResId))
                .build();
        notificationManager.notify(notificationId, notification);
    }
}
