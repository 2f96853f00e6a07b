/*
 * Follows ShowWelcomeVideo from MainActivity into VideoPlayActivity. The splash is hidden, and the
 * video activity opens full screen playing raw resource logo. When playback completes, Unity gets
 * Client.OnLogoVideoOver and the activity finishes.
 */
package com.elnotro.bakecake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest
{
	@Test
	public void welcomeVideoPlaysLogoAndTellsUnityWhenOver() throws Exception
	{
		MainActivity main = Game.start();
		main.ShowWelcomeVideo();
		assertEquals(View.GONE, Game.splash(main).getVisibility());

		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
		// The activity is only created; the window flags and the video URI are already set by
		// then.
		VideoPlayActivity video = Robolectric.buildActivity(VideoPlayActivity.class, intent).create().get();
		int fullscreen = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		// Both bits must be set; any other UI flags are masked away.
		assertEquals(fullscreen, video.getWindow().getDecorView().getSystemUiVisibility() & fullscreen);
		VideoView videoView = video.findViewById(R.id.video_view);
		assertEquals("android.resource://com.elnotro.bakecake/" + R.raw.logo, shadowOf(videoView).getVideoURIString());
		// Opening and closing the raw resource shows that logo is packaged, not only referenced by
		// id.
		video.getResources().openRawResource(R.raw.logo).close();

		// Completion is fired by hand through the listener the activity registered, with a null
		// MediaPlayer.
		shadowOf(videoView).getOnCompletionListener().onCompletion(null);
		assertEquals(Collections.singletonList("Client.OnLogoVideoOver()"), Game.unityMessages());
		assertTrue(video.isFinishing());
	}
}
