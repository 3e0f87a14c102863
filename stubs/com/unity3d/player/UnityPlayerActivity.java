/*
 * Stand-in for the Unity engine's activity: it sets UnityPlayer.currentActivity and shows the
 * stand-in player as its content.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        UnityPlayer unityPlayer = new UnityPlayer(this);
        setContentView(unityPlayer);
        unityPlayer.requestFocus();
    }
}
