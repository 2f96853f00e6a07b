/*
 * Stores a Unity game object and method name once, then forwards each string message to that fixed
 * target through UnityPlayer.
 */
package com.elnotro.bakecake;

import com.unity3d.player.UnityPlayer;

public class U3DCallback {
    private String gameObjectName;
    private String methodName;

    public U3DCallback(String gameObjectName, String methodName)
    {
        this.gameObjectName = gameObjectName;
        this.methodName = methodName;
    }

    public void SendMessage(String msg)
    {
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, msg);
    }
}
