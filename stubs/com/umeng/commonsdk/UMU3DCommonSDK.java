/*
 * Stand-in for Umeng's analytics init for Unity games (a cloud service, served nowhere): it logs
 * what it was given under the tag "Umeng".
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMU3DCommonSDK
{
	public static void init(Context context, String appKey, String channel, int deviceType,
							String pushSecret)
	{
		Log.i("Umeng", "init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType
				+ " pushSecret=" + pushSecret);
	}
}
