/*
 * Starts the activity that the package manager names as the launcher for com.elnotro.bakecake, and
 * takes it through create, start, resume and visible with the log copied to standard output. It
 * then walks the content view's tree depth first, printing one line per view with its class and
 * size. Each level is indented two more spaces, and each ImageView's line also names its drawable
 * resource.
 */
package com.elnotro.bakecake;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, as a device would launch it: run by `mvn -q test -Dtest=StartApp`; the default
 * test run leaves it out. Prints the log and what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.elnotro.bakecake");
		System.out.println("launch: " + launch);
		// The class name comes from the launch intent and is checked to be an Activity, so the
		// test follows the manifest rather than naming MainActivity.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).create().start().resume().visible().get();
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent)
	{
		String shows = "";
		if (view instanceof ImageView) {
			// The drawable's resource id is turned back into its entry name, such as splashpic.
			int id = Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			shows = " showing drawable/" + view.getResources().getResourceEntryName(id);
		}
		// Widths and heights are whatever layout gave them under Robolectric.
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + shows);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
