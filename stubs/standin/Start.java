/*
 * The start: runs the app on Robolectric's stand-in device with the stand-in server running and the
 * app's settings pointed at it, then does Unity's part. It reads a calls file, one call a line
 * ("GiftAccountBridge.LoginSucceed <json> <json>", "wait 3000", "#" comments), invokes each call on
 * one instance per bridge class, lets the main looper run, prints every UnitySendMessage, toast,
 * started intent, shown dialog and posted notification, fires the alarms that fall due as the
 * device's clock runs, and saves a PNG of the front window after each call.
 * Usage: Start CALLS_FILE SHOTS_DIR
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Start {

    public static void main(String[] args) {
        System.setProperty("start.calls", args[0]);
        System.setProperty("start.shots", args[1]);
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {

        private final Map<String, Object> bridges = new HashMap<>();
        private final List<Dialog> seenDialogs = new ArrayList<>();
        private int seenToasts;
        private int seenNotifications;
        private Activity activity;

        @BeforeClass
        public static void startServer() throws Exception {
            String server = StandInServer.start();
            System.setProperty("gift3.server", server);
            System.setProperty("gift3.track.server", server);
            System.setProperty("duad.server", server);
            System.out.println("stand-in server " + server);
        }

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // frames only as settle() moves the clock on, so an endless animation (the negative
            // chest's download button) cannot hold the looper
            ShadowChoreographer.setPaused(true);
            File shots = new File(System.getProperty("start.shots"));
            shots.mkdirs();
            int step = 0;
            settle(1000);
            report(new File(shots, String.format("%02d-start.png", step)));
            List<String> lines = Files.readAllLines(new File(System.getProperty("start.calls")).toPath(),
                    StandardCharsets.UTF_8);
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                step++;
                System.out.println("> " + line);
                String name = line.split("\\s+", 2)[0];
                if (name.equals("wait")) {
                    settle(Long.parseLong(line.split("\\s+")[1]));
                } else {
                    call(line);
                    settle(1000);
                }
                report(new File(shots, String.format("%02d-%s.png", step, name)));
            }
        }

        private void call(String line) throws Exception {
            List<String> words = words(line);
            String target = words.remove(0);
            int dot = target.lastIndexOf('.');
            String className = target.substring(0, dot);
            if (!className.contains(".")) {
                className = "com.evsavel.bridge." + className;
            }
            Object bridge = bridges.get(className);
            if (bridge == null) {
                bridge = Class.forName(className).getConstructor().newInstance();
                bridges.put(className, bridge);
            }
            for (Method method : bridge.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals(target.substring(dot + 1)) && types.length == words.size()) {
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        values[i] = value(types[i], words.get(i));
                    }
                    Object answer = method.invoke(bridge, values);
                    if (method.getReturnType() != void.class) {
                        System.out.println("returned " + answer);
                    }
                    return;
                }
            }
            throw new NoSuchMethodException(line);
        }

        private static Object value(Class<?> type, String word) {
            if (type == int.class) {
                return Integer.parseInt(word);
            }
            return word.equals("null") ? null : word;
        }

        /** Splits a call into words; a JSON object or array, or a "quoted string", is one word. */
        private static List<String> words(String line) {
            List<String> words = new ArrayList<>();
            int i = 0;
            while (i < line.length()) {
                char c = line.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                    continue;
                }
                int start = i;
                if (c == '{' || c == '[') {
                    int depth = 0;
                    boolean inString = false;
                    for (; i < line.length(); i++) {
                        char d = line.charAt(i);
                        if (inString) {
                            if (d == '\\') {
                                i++;
                            } else if (d == '"') {
                                inString = false;
                            }
                        } else if (d == '"') {
                            inString = true;
                        } else if (d == '{' || d == '[') {
                            depth++;
                        } else if ((d == '}' || d == ']') && --depth == 0) {
                            i++;
                            break;
                        }
                    }
                    words.add(line.substring(start, i));
                } else if (c == '"') {
                    i = line.indexOf('"', i + 1);
                    words.add(line.substring(start + 1, i));
                    i++;
                } else {
                    while (i < line.length() && !Character.isWhitespace(line.charAt(i))) {
                        i++;
                    }
                    words.add(line.substring(start, i));
                }
            }
            return words;
        }

        /**
         * Runs the main looper for about the given time of the device's clock, letting other threads
         * work, and fires the alarms that fall due.
         */
        private static void settle(long millis) throws InterruptedException {
            AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.ALARM_SERVICE);
            for (long done = 0; done < millis; done += 50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
                    boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
                    long now = wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
                    if (alarm.getTriggerAtMs() <= now) {
                        shadowOf(alarmManager).fireAlarm(alarm);
                    }
                }
                Thread.sleep(10);
            }
        }

        private void report(File png) throws Exception {
            if (ShadowToast.shownToastCount() > seenToasts) {
                seenToasts = ShadowToast.shownToastCount();
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            }
            Application app = RuntimeEnvironment.getApplication();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("started " + intent.toUri(0) + " " + intent.getExtras());
            }
            List<Notification> notifications = shadowOf((NotificationManager) app
                    .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            for (; seenNotifications < notifications.size(); seenNotifications++) {
                Notification notification = notifications.get(seenNotifications);
                System.out.println("notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            View front = activity.getWindow().getDecorView();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!seenDialogs.contains(dialog)) {
                    seenDialogs.add(dialog);
                    System.out.println("dialog " + dialog.getClass().getName());
                }
                if (dialog.isShowing()) {
                    front = dialog.getWindow().getDecorView();
                }
            }
            if (front.getWidth() > 0 && front.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(front.getWidth(), front.getHeight(), Bitmap.Config.ARGB_8888);
                front.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screen " + png);
            }
        }
    }
}
