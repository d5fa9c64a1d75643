/*
 * Single exit to Unity: passes the object name, method name and text unchanged to
 * UnityPlayer.UnitySendMessage.
 */
package com.solnevik.core;

import com.unity3d.player.UnityPlayer;

/**
 * Hands every answer of the SDK to the Unity game object that waits for it.
 */
public class UnityPlayerBridge {

    public static void sendMsg(String gameObject, String method, String msg) {
        UnityPlayer.UnitySendMessage(gameObject, method, msg);
    }
}
