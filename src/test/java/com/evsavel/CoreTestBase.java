package com.evsavel;

import android.app.Activity;

import com.evsavel.activity.CustomUnityPlayerActivity;
import com.evsavel.bridge.pojo.DataCenter;
import com.evsavel.common.util.BaseSharePreference;
import com.evsavel.gameservice.base.Callback;
import com.evsavel.gameservice.network.ActionException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Base of the core tests: fresh DataCenter and Unity messages per test; helpers to log in and read replies. */
public abstract class CoreTestBase extends AppTestBase {

    @Before
    public void resetProcessState() throws Exception {
        freshDataCenter();
        UnityPlayer.sentMessages.clear();
    }

    /** Drops the process-wide DataCenter, as a new process would start without it. */
    protected static DataCenter freshDataCenter() throws Exception {
        Field instance = DataCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return DataCenter.getInstance();
    }

    @After
    public void clearStandInSettings() {
        System.clearProperty("standin.game.status");
        System.clearProperty("standin.game.body");
    }

    /** The stored login, as GiftAccountBridge.LoginSucceed writes it. */
    protected static void storeLogin(String user, String config) {
        BaseSharePreference.setParam(RuntimeEnvironment.getApplication(), "user_info", user);
        BaseSharePreference.setParam(RuntimeEnvironment.getApplication(), "remote_config", config);
    }

    protected static Activity startActivity() {
        return Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
    }

    /** Waits for a message to Unity that starts with prefix ("object.method") and returns its payload. */
    protected static String awaitMessage(final String prefix) throws Exception {
        awaitMain(() -> message(prefix) != null);
        return message(prefix);
    }

    protected static String message(String prefix) {
        synchronized (UnityPlayer.sentMessages) {
            for (String m : UnityPlayer.sentMessages) {
                if (m.startsWith(prefix + " ")) {
                    return m.substring(prefix.length() + 1);
                }
            }
        }
        return null;
    }

    protected static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** Keeps a service's answer or error. */
    protected static class Answer<T> implements Callback<T> {
        volatile T value;
        volatile ActionException error;

        @Override
        public void handle(T t) {
            value = t;
        }

        @Override
        public void exception(ActionException e) {
            error = e;
        }

        T await() throws Exception {
            awaitMain(() -> value != null || error != null);
            return value;
        }
    }
}
