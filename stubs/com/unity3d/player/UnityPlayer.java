/*
 * Stand-in for the Unity engine's player (not the engine): a plain view where the game would draw,
 * the current activity, and UnitySendMessage, which prints each message and keeps it for readers
 * instead of handing it to the game's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    /** Every message sent to the game, as "object.method payload", oldest first. */
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x20, 0x60, 0x30));
    }

    public static void UnitySendMessage(String gameObject, String method, String payload) {
        String message = gameObject + "." + method + " " + payload;
        sentMessages.add(message);
        System.out.println("UnitySendMessage " + message);
    }
}
