/*
 * Stand-in for the Umeng analytics SDK's configuration constants (a cloud service; its classes do
 * not load under Robolectric).
 */
package com.umeng.commonsdk;

public class UMConfigure
{
	public static final int DEVICE_TYPE_PHONE = 1;
}
