/*
 * Static device helpers that reach Android services through MainActivity.GetContext, so
 * MainActivity.onCreate must have stored that context before any of them runs. GetDeviceUuid
 * returns a stable identifier. It reuses a DES-encrypted UUID kept in a hidden file on external
 * storage; if there is none, it derives one from the telephony device id or Build.SERIAL and saves
 * it for later calls. The other helpers copy text to the clipboard, test whether a package is
 * installed, and read total RAM and the peak CPU frequency from kernel files. I/O failures are
 * printed and turn into a default result.
 */
package com.elnotro.bakecake;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUtil
{

	/**
	 * The same key encrypts the UUID before saving and decrypts it on recovery. Files written
	 * under a different key fail to decrypt, so recovery returns null and the UUID is derived
	 * again on each call, because saving never replaces an existing file.
	 */
	protected static final String DECODEKEY = "MXSSGPP_";
	/**
	 * Used as both the directory name at the external storage root and the file name inside it, so
	 * the stored path is <external>/.spt/.spt.
	 */
	protected static final String DEVICE_UUID_FILE_NAME = ".spt";

	public static boolean CopyTextToClipboard(final Activity currentActivity, final String text)
	{
		boolean res = false;
		Context context = MainActivity.GetContext();
		if (text != null && text.length() != 0) {
			// The clipboard write is posted to the UI thread, and res becomes true as soon as the
			// task is queued, so a true result does not confirm that the write has run.
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					ClipboardManager clipboard = (ClipboardManager) MainActivity.GetContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("adiscountCode", text);
					clipboard.setPrimaryClip(clip);
				}
			});
			
			res = true;
		} else {
			// Null or empty text shows a short toast on the application context and returns false.
			Toast.makeText(context, "复制不成功", Toast.LENGTH_SHORT).show();
		}

		return res;
	}

	public static boolean IsInstalledPackage(String packageName)
	{
		boolean res = false;
		Context context = MainActivity.GetContext();
		if (packageName != null && packageName.length() != 0) {
			try {
				// getApplicationInfo throws NameNotFoundException for an unknown package, which
				// leaves res false. A null or empty name returns false without any lookup.
				context.getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				res = true;
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
		return res;
	}

	public static String GetDeviceUuid()
	{
		UUID deviceUuid = null;
		String deviceId = null;
		Context context = MainActivity.GetContext();
		// A saved file that decrypts and parses as a UUID wins, so the identifier survives a
		// change in how it would otherwise be derived.
		if (RecoverDeviceUuidFromSD() != null) {
			deviceUuid = UUID.fromString(RecoverDeviceUuidFromSD());
		} else {
			// With no saved value, a name-based (MD5, version 3) UUID is built from the device id,
			// so the same id always maps to the same UUID even if the file is lost.
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
			try {
				if (deviceId != null && !"".equals(deviceId)) {
					deviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
					try {
						String orgContent = deviceUuid.toString();
						// The UUID string is DES-encrypted before storage. A failure here is only
						// printed, and the derived UUID is still returned.
						String content = EncryptUtils.encryptDES(orgContent, DECODEKEY);
						SaveDeviceUuidToSD(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					deviceId = Build.SERIAL;
					// If neither the device id nor the serial is available, the method returns the
					// empty string and saves nothing.
					if ("".equals(deviceId) || deviceId == null) {
						return "";
					} else {
						deviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
						try {
							String orgContent = deviceUuid.toString();
							String content = EncryptUtils.encryptDES(orgContent, DECODEKEY);
							SaveDeviceUuidToSD(content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				// utf8 is supported on every JVM, so this branch is treated as unreachable and
				// rethrown unchecked.
				throw new RuntimeException(e);
			}
		}

		return deviceUuid.toString();
	}

	/**
	 * Creates the .spt directory when it is absent and writes the content only if the file does
	 * not exist yet, so the first saved value is kept.
	 */
	private static void SaveDeviceUuidToSD(String content)
	{
		String shortPath = "/" + DEVICE_UUID_FILE_NAME;
		String pathDir = Environment.getExternalStorageDirectory().getAbsolutePath() + shortPath;

		File dir = new File(pathDir);
		if (!dir.exists()) {
			dir.mkdir();
		}

		File pathFile = new File(pathDir, DEVICE_UUID_FILE_NAME);

		if (!pathFile.exists()) {
			try {
				OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(pathFile), "utf-8");
				try {
					osw.write(content);
					osw.flush();
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when the directory or file is missing, or when reading, DES decryption or UUID
	 * parsing throws. Parsing through UUID.fromString rejects malformed content.
	 */
	private static String RecoverDeviceUuidFromSD()
	{
		String result = null;
		FileReader fr = null;
		try {
			String shortPath = "/" + DEVICE_UUID_FILE_NAME;
			String pathDir = Environment.getExternalStorageDirectory().getAbsolutePath() + shortPath;

			File dir = new File(pathDir);
			File pathFile = new File(dir, DEVICE_UUID_FILE_NAME);
			if (!dir.exists() || !pathFile.exists()) {
				return null;
			}

			fr = new FileReader(pathFile);

			StringBuilder buffer = new StringBuilder();
			char[] b = new char[100];
			int count;
			// Reads the whole file in 100-char chunks. read returns -1 at end of file, which ends
			// the loop.
			while ((count = fr.read(b)) > 0) {
				buffer.append(b, 0, count);
			}
			fr.close();

			String content = buffer.toString();
			String orgContent = EncryptUtils.decryptDES(content, DECODEKEY);
			UUID deviceUuid = UUID.fromString(orgContent);

			result = deviceUuid.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static final String MAX_CPU_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

	/**
	 * Takes the second whitespace-separated token of the first /proc/meminfo line (MemTotal, in
	 * kB) and converts it to MB, rounding up. For example, 3891204 / 1024 = 3800.0039, and ceil
	 * gives 3801.
	 */
	public static int GetTotalRam()
	{
		int totalRam = 0;

		String path = "/proc/meminfo";
		String firstLine = null;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader br = new BufferedReader(fileReader, 8192);
			firstLine = br.readLine().split("\\s+")[1];
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A read or split failure leaves firstLine null, and 0 is returned.
		if (null != firstLine) {
			totalRam = (int) Math.ceil(Float.valueOf(firstLine) / 1024);
		}
		return totalRam;
	}

	/**
	 * 获取手机最大的CPU频率
	 */
	public static int GetMaxCpuFreq()
	{
		// Reads the single integer in cpu0's cpuinfo_max_freq, which is in kHz (for example
		// "1800000"). The result stays 0 if the file is missing or unreadable.
		int result = 0;
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(MAX_CPU_FREQ_PATH);
			try {
				br = new BufferedReader(fr);
				String text = br.readLine();
				result = Integer.parseInt(text.trim());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Both readers are closed. Closing the BufferedReader also closes fr, and closing an
			// already closed reader has no effect.
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}
}
