package com.evsavel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Base of the tests that run the app: the stand-in server runs and the app's settings point at it
 * before the first Application is created; the emulated device has no Google Play services.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static String server;

    @BeforeClass
    public static void startStandInServer() throws IOException {
        server = StandInServer.start();
        System.setProperty("gift3.server", server);
        System.setProperty("gift3.track.server", server);
        System.setProperty("duad.server", server);
    }

    /** Has the stand-in DU ad server answer from this JSON (a temporary file); returns the file's path. */
    public static String serveDuAds(String json) throws IOException {
        File file = File.createTempFile("duads", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("duad.ads.file", file.getPath());
        return file.getPath();
    }

    @Before
    public void declareNoPlayServices() {
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * Runs the main looper, its clock going with the wall clock, until the condition holds (work from
     * other threads included), at most 10 s.
     */
    protected static void awaitMain(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(10);
        }
    }
}
