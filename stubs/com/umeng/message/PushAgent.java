/*
 * Stand-in for Umeng's push agent (a cloud service whose channel needs native libraries and
 * services): it logs the app start under the tag "Umeng".
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent
{
	private final Context context;

	private PushAgent(Context context)
	{
		this.context = context;
	}

	public static PushAgent getInstance(Context context)
	{
		return new PushAgent(context);
	}

	public void onAppStart()
	{
		Log.i("Umeng", "push onAppStart " + context.getPackageName());
	}
}
