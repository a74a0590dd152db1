package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's Android player (the host engine, not served): only the call that Unity
 * plug-ins use to message a GameObject. It logs each message under the tag "Unity" as
 * GameObject.Method("message"), where the engine would deliver it to the GameObject's script.
 */
public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(\"" + message + "\")");
    }
}
