package com.elnotro.bakecake;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils
{
	/**
	 * The type of the active network as ConnectivityManager reports it (TYPE_WIFI, TYPE_MOBILE,
	 * ...), or -1 when no network is connected.
	 */
	public static int GetNetWorkType(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return info.getType();
		}
		return -1;
	}
}
