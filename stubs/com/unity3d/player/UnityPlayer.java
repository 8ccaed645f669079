// Stand-in for the Unity engine's UnityPlayer: the game would get each message; here it is written to the Android log (tag "Unity").
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "/" + method + ": " + message);
    }
}
