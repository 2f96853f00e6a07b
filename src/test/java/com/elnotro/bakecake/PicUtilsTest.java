/*
 * Drives the avatar flow from MainActivity.SettingAvaterFormMobile into the PicUtils activity it
 * starts, and the copy that SavePhoto makes into the camera folder. Mode "1" captures with the
 * camera and then crops; mode "2" picks from the album. Each test plays the picker's results back
 * by hand with receiveResult, then reads what reached Unity from the log. External storage is
 * marked mounted before each test, because without it PicUtils starts no picker.
 */
package com.elnotro.bakecake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PicUtilsTest
{
	/**
	 * Started fresh in setUp; each test takes the PicUtils intent off this activity's shadow.
	 */
	private MainActivity main;

	@Before
	public void setUp()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = Game.start();
	}

	@Test
	public void cameraShotIsCroppedAndReportedToUnity() throws Exception
	{
		// A media provider is registered under MediaStore's authority so that handing the file:
		// Uri to the camera resolves.
		MediaProvider media = new MediaProvider();
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main.SettingAvaterFormMobile("Avatar", "OnAvatar", "head.jpg", "1");
		PicUtils pic = startPicUtils();

		// The camera intent must carry EXTRA_OUTPUT, the file the shot goes to; the result comes
		// back with no data Intent.
		ShadowActivity.IntentForResult camera = shadowOf(pic).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertTrue(camera.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(pic).receiveResult(camera.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = shadowOf(pic).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop request asks for a 300 by 300 image.
		assertEquals(300, crop.intent.getIntExtra("outputX", 0));
		assertEquals(300, crop.intent.getIntExtra("outputY", 0));
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the crop output itself, as a cropping app would, so PicUtils finds a
		// real JPEG when the result arrives.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		shadowOf(pic).receiveResult(crop.intent, Activity.RESULT_OK, null);

		// Success reaches Unity as the given object and method with eResult_Success, and PicUtils
		// then finishes.
		assertEquals(Collections.singletonList("Avatar.OnAvatar(eResult_Success)"), Game.unityMessages());
		assertTrue(pic.isFinishing());
	}

	@Test
	public void albumPickCancelledReportsFailure()
	{
		// Only storage permission is granted here; the album path does not ask for the camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		main.SettingAvaterFormMobile("Avatar", "OnAvatar", "head.jpg", "2");
		PicUtils pic = startPicUtils();

		ShadowActivity.IntentForResult album = shadowOf(pic).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// A cancelled pick reports eResult_Failed and still finishes PicUtils.
		shadowOf(pic).receiveResult(album.intent, Activity.RESULT_CANCELED, null);

		assertEquals(Collections.singletonList("Avatar.OnAvatar(eResult_Failed)"), Game.unityMessages());
		assertTrue(pic.isFinishing());
	}

	@Test
	public void avatarWaitsForPermissionOrNullOrStorage()
	{
		// A null method name makes the call start nothing at all.
		main.SettingAvaterFormMobile("Avatar", null, "head.jpg", "1");
		assertNull(shadowOf(main).getNextStartedActivity());

		main.SettingAvaterFormMobile("Avatar", "OnAvatar", "head.jpg", "1");
		// Without CAMERA the call first asks for it; under Robolectric a permission request shows
		// up as an activity start.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		// Granting with the same request code lets the call go on and start PicUtils.
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED});
		// With storage removed before PicUtils is created, it starts no picker and only shows the
		// SD-card toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		PicUtils pic = startPicUtils();
		assertNull(shadowOf(pic).getNextStartedActivity());
		assertEquals("请确认已经插入SD卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void savePhotoCopiesImageIntoCamera() throws Exception
	{
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// DCIM must not exist yet, and the test never makes DCIM/Camera; the app is expected to
		// create it.
		assertTrue(dcim.mkdirs());
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// Saving as "cake" writes DCIM/Camera/cake.jpg and reports the key to Unity as cake.png,
		// then shows the saved toast.
		main.SavePhoto(png.getPath(), "cake");
		assertTrue(new File(dcim, "Camera/cake.jpg").length() > 0);
		assertEquals(Collections.singletonList("DeviceEventHandle.ReceiveSavedPicKey(cake.png)"), Game.unityMessages());
		assertEquals("照片已保存到相册", ShadowToast.getTextOfLatestToast());

		// A directory already named taken.jpg blocks the write, and no second message reaches
		// Unity.
		assertTrue(new File(dcim, "Camera/taken.jpg").mkdir());
		main.SavePhoto(png.getPath(), "taken");
		assertEquals(1, Game.unityMessages().size());

		// A source file that does not exist writes nothing and shows the not-found toast.
		main.SavePhoto(new File(png.getParent(), "none.png").getPath(), "none");
		assertFalse(new File(dcim, "Camera/none.jpg").exists());
		assertEquals("没找到图片", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Takes the next intent MainActivity started, checks that it targets PicUtils, and builds
	 * PicUtils from that intent so its extras arrive.
	 */
	private PicUtils startPicUtils()
	{
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PicUtils.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PicUtils.class, intent).setup().get();
	}

	/** The device's media provider, which the platform asks when a file: Uri leaves the app. */
	static class MediaProvider extends ContentProvider
	{
		/**
		 * Echoes back the EXTRA_STREAM it was given, or null when there are no extras; the other
		 * methods store nothing and find nothing.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras)
		{
			Bundle result = new Bundle();
			result.putParcelable(Intent.EXTRA_STREAM, extras == null ? null : extras.getParcelable(Intent.EXTRA_STREAM));
			return result;
		}

		/**
		 * Returning true reports the provider as loaded.
		 */
		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			return null;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}
	}
}
