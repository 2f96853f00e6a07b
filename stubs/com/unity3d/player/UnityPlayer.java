/*
 * Stand-in for the Unity engine's player view, which the game brings and no registry serves. It is
 * a plain FrameLayout; UnitySendMessage writes each message the game would receive to the log under
 * the tag "Unity", as "object.method(message)".
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	public UnityPlayer(Context context)
	{
		super(context);
	}

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
