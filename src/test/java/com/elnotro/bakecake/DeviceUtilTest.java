/*
 * Checks MainActivity.GetDeviceUuid against Robolectric shadows. The UUID is built from the
 * telephony device id and saved to .spt/.spt under external storage, and later calls read it back
 * from that file. It also waits for READ_PHONE_STATE and passes over a file written with
 * EncryptUtils under another key. Each test starts the game with Game.start and sets the device id
 * on the shadowed TelephonyManager before asking.
 */
package com.elnotro.bakecake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest
{
	private static final String DEVICE_ID = "356938035643809";
	/**
	 * The expected value is the name-based UUID of the device id's bytes, so the same id always
	 * maps to the same UUID.
	 */
	private static final String DEVICE_UUID = UUID.nameUUIDFromBytes(DEVICE_ID.getBytes()).toString();

	/**
	 * The file the UUID is expected in; the first test only checks that it is non-empty, and the
	 * third writes it itself.
	 */
	private final File saved = new File(Environment.getExternalStorageDirectory(), ".spt/.spt");

	@Test
	public void deviceUuidIsSavedAndReadBack()
	{
		MainActivity activity = Game.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		setDeviceId(DEVICE_ID);
		assertEquals(DEVICE_UUID, activity.GetDeviceUuid());
		assertTrue(saved.length() > 0);

		// A different device id must not change the answer after the first call: the test expects
		// the UUID from the saved file, not from the telephony service.
		setDeviceId("490154203237518");
		assertEquals(DEVICE_UUID, activity.GetDeviceUuid());
	}

	@Test
	public void deviceUuidWaitsForPermission()
	{
		MainActivity activity = Game.start();
		setDeviceId(DEVICE_ID);
		// Without READ_PHONE_STATE the call answers an empty string rather than a UUID.
		assertEquals("", activity.GetDeviceUuid());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// A granted result for request code 1002 must send the UUID to Unity as
		// DeviceEventHandle.ReceiveDeviceUuid, as the only message logged.
		activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.READ_PHONE_STATE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(Collections.singletonList("DeviceEventHandle.ReceiveDeviceUuid(" + DEVICE_UUID + ")"), Game.unityMessages());
	}

	@Test
	public void fileUnderOtherKeyFallsBackToTelephonyId() throws Exception
	{
		MainActivity activity = Game.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// mkdirs makes the .spt folder so FileWriter can create the file; a UUID encrypted under
		// OTHERKEY then sits where the app looks.
		saved.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(saved)) {
			writer.write(EncryptUtils.encryptDES(UUID.randomUUID().toString(), "OTHERKEY"));
		}
		setDeviceId(DEVICE_ID);
		// The file is under another key, so the expected answer is the UUID derived from the
		// device id.
		assertEquals(DEVICE_UUID, activity.GetDeviceUuid());
	}

	/**
	 * Sets what getDeviceId returns on the shadowed TelephonyManager, the same system service the
	 * app asks.
	 */
	private static void setDeviceId(String deviceId)
	{
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
	}
}
