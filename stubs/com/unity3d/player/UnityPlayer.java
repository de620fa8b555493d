// Stand-in for Unity's com.unity3d.player.UnityPlayer (the host engine, not rebuilt): only the
// members the plug-in uses. Messages to the game's C# objects are logged, not delivered.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("UnitySendMessage", gameObject + "." + method + "(" + message + ")");
    }
}
