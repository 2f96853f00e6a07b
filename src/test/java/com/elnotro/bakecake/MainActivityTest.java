/*
 * Exercises the MainActivity methods that Unity calls, each on a freshly started activity. Each
 * test sets shadowed system state, calls one method and reads the outcome back from a shadow: a
 * started intent, a toast, the clipboard or the log. The two helpers at the end fake other
 * installed apps. One makes a resolver answer for a given intent. The other registers a launcher
 * activity with the package manager.
 */
package com.elnotro.bakecake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * The application that GetContext is expected to hand out; its shadow also grants permissions
	 * in these tests.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startShowsSplashOverUnityView()
	{
		MainActivity activity = Game.start();
		assertSame(app, MainActivity.GetContext());
		// Game.splash takes the Unity view's first child, which must be an ImageView made from
		// drawable splashpic.
		ImageView splash = (ImageView) Game.splash(activity);
		assertEquals(R.drawable.splashpic, shadowOf(splash.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void makeToastShowsText()
	{
		Game.start().MakeToast("Cake baked");
		assertEquals("Cake baked", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadGrantedFollowsStoragePermission()
	{
		MainActivity activity = Game.start();
		// Robolectric grants no permissions by default, so the answer starts false and turns true
		// once WRITE_EXTERNAL_STORAGE is granted.
		assertFalse(activity.IsDownLoadGranted());
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(activity.IsDownLoadGranted());
	}

	@Test
	public void storeTriesMarketThenWebThenNothing()
	{
		MainActivity activity = Game.start();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// When no app resolves either the market link or the web link, nothing is started.
		activity.GoAPPStore("com.example.cake");
		assertNull(shadowOf(activity).getNextStartedActivity());

		Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.example.cake"));
		// Once a browser resolves only the Play web url, that url is opened.
		pm.addResolveInfoForIntent(web, app("com.example.browser"));
		activity.GoAPPStore("com.example.cake");
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

		Intent market = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.example.cake"));
		pm.addResolveInfoForIntent(market, app("com.example.store"));
		activity.GoAPPStore("com.example.cake");
		assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void networkTypeIsActiveNetworkOrMinusOne()
	{
		MainActivity activity = Game.start();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network reports TYPE_WIFI; with no active network the activity answers
		// -1.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(ConnectivityManager.TYPE_WIFI, activity.GetNetworkType());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-1, activity.GetNetworkType());
	}

	@Test
	public void clipboardTakesTextButNotEmpty()
	{
		MainActivity activity = Game.start();
		// Non-empty text goes onto the primary clip and returns true; an empty string returns
		// false and shows the failure toast instead.
		assertTrue(activity.CopyTextToClipboard("CAKE2026"));
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("CAKE2026", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(activity.CopyTextToClipboard(""));
		assertEquals("复制不成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installedPackageIsKnown()
	{
		MainActivity activity = Game.start();
		// installLauncher registers a launcher activity, which IsInstalledPackage is expected to
		// see; an unregistered name answers false.
		installLauncher("com.example.oven");
		assertTrue(activity.IsInstalledPackage("com.example.oven"));
		assertFalse(activity.IsInstalledPackage("com.example.missing"));
	}

	@Test
	public void otherPackageStartsOrToasts()
	{
		MainActivity activity = Game.start();
		installLauncher("com.example.oven");
		// An installed package gets its launch intent started; a missing one only shows the
		// not-installed toast.
		activity.JumpToOtherPackage("com.example.oven");
		assertEquals("com.example.oven", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		activity.JumpToOtherPackage("com.example.missing");
		assertEquals("没有安装", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordStateFollowsWhatTheRecorderReads()
	{
		MainActivity activity = Game.start();
		// Before any source is set the state is true; a source that reads 0 shorts makes it false.
		assertTrue(activity.getRecordState());
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking)
			{
				return 0;
			}
		});
		assertFalse(activity.getRecordState());
	}

	@Test
	public void umengInitHandsOnKeyAndChannel()
	{
		Game.start().UmengInit("cake-key", "store-channel");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Umeng");
		// The last Umeng log line is the init from UMU3DCommonSDK, which logs appKey and channel
		// as given.
		String init = logs.get(logs.size() - 1).msg;
		assertTrue(init, init.contains("appKey=cake-key") && init.contains("channel=store-channel"));
	}

	@Test
	public void deviceFactsComeFromSystem() throws Exception
	{
		MainActivity activity = Game.start();
		// Build.VERSION.RELEASE is whatever Robolectric reports for the SDK under test.
		assertEquals(Build.VERSION.RELEASE, activity.GetSystemVersion());
		try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
			// The first line of /proc/meminfo holds MemTotal in kB, and the answer is that in MB
			// rounded up: 8000000 kB gives (8000000 + 1023) / 1024 = 7813.
			long kB = Long.parseLong(meminfo.readLine().split("\\s+")[1]);
			assertEquals((kB + 1023) / 1024, activity.GetTotalRam());
		}
		// The cpu0 max-frequency file may be absent on the host; the expected answer is then 0,
		// otherwise the number the file holds.
		File maxFreq = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		int expected = 0;
		if (maxFreq.exists()) {
			try (BufferedReader reader = new BufferedReader(new FileReader(maxFreq))) {
				expected = Integer.parseInt(reader.readLine().trim());
			}
		}
		assertEquals(expected, activity.GetMaxCPUFreq());
	}

	@Test
	public void installApkViewsPackageArchive()
	{
		MainActivity activity = Game.start();
		// A plain path becomes a file: Uri with the package-archive MIME type, started in a new
		// task.
		activity.InstallApk("/sdcard/cake.apk");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("file:///sdcard/cake.apk", intent.getDataString());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// Only the NEW_TASK bit is masked out, so other flags the app sets do not fail the test.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * A resolver answer naming packageName.Main, enough for the shadow package manager to resolve
	 * a registered intent to that package.
	 */
	private static ResolveInfo app(String packageName)
	{
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		return info;
	}

	/**
	 * Registers packageName.Main with a MAIN/LAUNCHER filter, so the package manager lists the
	 * package and can build a launch intent for it.
	 */
	private void installLauncher(String packageName)
	{
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}
}
