/*
 * A Unity player activity whose public methods give callers device queries, clipboard and store
 * helpers, web and video screens, APK install and photo picking. onCreate stores the application
 * context in a static field that DeviceUtil and CheckPermission read, so those calls depend on
 * onCreate having run. Actions that need a runtime permission follow one pattern: check, act at
 * once if granted, otherwise request with a code and finish in onRequestPermissionsResult. The
 * pending picker Intent waits in avaterIntent during that round trip. A device UUID obtained after
 * a prompt is sent to Unity with UnitySendMessage instead of being returned.
 */
package com.elnotro.bakecake;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.UMU3DCommonSDK;
import com.umeng.message.PushAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity
{
	/**
	 * Picker Intent built by SettingAvaterFormMobile. It is kept only while a camera or storage
	 * request is pending and is set to null once started or once the request is answered.
	 */
	Intent avaterIntent = null;
	/**
	 * Application context, set in onCreate and again in IsDownLoadGranted. It is static so
	 * DeviceUtil can reach it through GetContext, and it is null until onCreate runs.
	 */
	private static Context context;

	/**
	 * Splash image laid over the Unity view until ShowWelcomeVideo hides it.
	 */
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must be set before SetWelcomeImage and before any permission or DeviceUtil call, because
		// they all read this static context.
		context = getApplicationContext();
		PushAgent.getInstance(context).onAppStart();

		SetWelcomeImage();
	}

	public static void HideBottomUIMenu(Activity activity)
	{
		//隐藏虚拟按键，并且全屏
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// API 18 only: hides the navigation and status bars until the user touches the screen.
			View decorView = activity.getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// From API 19, IMMERSIVE_STICKY makes bars the user swipes in hide again by
			// themselves. On API 17 and below neither branch runs and the UI is left unchanged.
			View decorView = activity.getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	public static Context GetContext()
	{
		return context;
	}

	public void SetWelcomeImage()
	{
		//Unity客户端的初始界面，作为启动界面
		imageView = new ImageView(GetContext());
        imageView.setImageResource(R.drawable.splashpic);
        // mUnityPlayer is the Unity view inherited from UnityPlayerActivity, so the splash is
        // drawn over the game until it is set to GONE.
        mUnityPlayer.addView(imageView);
	}

	public void ShowWelcomeVideo()
	{
        // The extras carry open type logo plus a Unity object name and function name, under
        // ENUM_PARAM keys, for VideoPlayActivity.
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra(CommonUtil.ENUM_PARAM.eParam_OpenType.toString(), "logo");
        intent.putExtra(CommonUtil.ENUM_PARAM.eParam_ObjectName.toString(), "Client");
        intent.putExtra(CommonUtil.ENUM_PARAM.eParam_FuncName.toString(), "OnLogoVideoOver");
        startActivity(intent);
        // Called right after startActivity, overridePendingTransition(0, 0) suppresses the switch
        // animation.
        this.overridePendingTransition(0, 0);
		// runOnUiThread runs the hide at once on the UI thread or posts it there from any other
		// thread, since views may only be changed on the UI thread.
		this.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                imageView.setVisibility(View.GONE);
            }
        });
	}

	/**
	 * 处理Toast信息
	 *
	 * @param strContent
	 */
	public void MakeToast(String strContent)
	{
		Toast.makeText(this, strContent, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Request codes that onRequestPermissionsResult switches on to resume the matching action.
	 * They only need to be distinct from each other.
	 */
	private static final int ASK_FOR_PHOTO = 1000;
	private static final int ASK_FOR_CAMERA = 1001;
	private static final int ASK_FOR_READ_PHONE_STATE = 1002;	

	/***
	 * 处理由移动端产生的相关信息
	 *
	 * @param strObjectName
	 * @param strFuncName
	 * @param strFileName
	 * @param strTypeName   (=="2")图库&& (=="1")拍照
	 */
	public void SettingAvaterFormMobile(String strObjectName, String strFuncName,
										String strFileName, String strTypeName)
	{
		// All four strings are required. If any is null, each value is logged and the method
		// returns without building or starting anything.
		if (strFileName == null || strObjectName == null
				|| strFuncName == null || strTypeName == null) {
			PicUtils.Log("at  [" + "SettingAvaterFormMobile" + "],some string is null!");
			PicUtils.Log("strObjectName = " + strObjectName);
			PicUtils.Log("strFuncName = " + strFuncName);
			PicUtils.Log("strFileName = " + strFileName);
			PicUtils.Log("strTypeName = " + strTypeName);
			return;
		}

		// PicUtils is launched as an activity, with the four strings as extras under ENUM_PARAM
		// keys.
		avaterIntent = new Intent(this, PicUtils.class);

		avaterIntent.putExtra(CommonUtil.ENUM_PARAM.eParam_ObjectName.toString(), strObjectName);
		avaterIntent.putExtra(CommonUtil.ENUM_PARAM.eParam_FuncName.toString(), strFuncName);
		avaterIntent.putExtra(CommonUtil.ENUM_PARAM.eParam_FileName.toString(), strFileName);
		avaterIntent.putExtra(CommonUtil.ENUM_PARAM.eParam_OpenType.toString(), strTypeName);
		// 打开相机拍照
		if (strTypeName.equals("1")) {
			// Type "1" needs CAMERA and type "2" needs WRITE_EXTERNAL_STORAGE. When granted, the
			// picker starts now and the Intent is dropped; otherwise it stays in avaterIntent for
			// onRequestPermissionsResult. Any other type builds and stores the Intent but starts
			// nothing.
			if (CheckPermission(Manifest.permission.CAMERA)) {
				startActivity(avaterIntent);
				avaterIntent = null;
			} else {
				RequestPermission(Manifest.permission.CAMERA, ASK_FOR_CAMERA);
			}
		}
		// 打开相册获取图片
		else if (strTypeName.equals("2")) {
			if (CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				startActivity(avaterIntent);
				avaterIntent = null;
			} else {
				RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, ASK_FOR_PHOTO);
			}
		}
	}

	public boolean IsDownLoadGranted()
	{
		// Resets the static context to this activity's application context, then only reports
		// whether storage write permission is held; it never prompts.
		context = getApplicationContext();
		return CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public void SavePhoto(String apppath, String fileName)
	{
		PicUtils.SavePhoto(this, apppath, fileName);
	}

	public void ShowWebView(String url, String title)
	{
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra(CommonUtil.ENUM_PARAM.eParam_WebviewUrl.toString(), url);
		intent.putExtra(CommonUtil.ENUM_PARAM.eParma_Title.toString(), title);
		startActivity(intent);
	}

	//使用市场的方式跳转到应用商店
	public void GoAPPStore(String packagename)
	{
		// The package name is appended as the id query parameter. The market scheme is tried
		// first, then the Play web page if no app handles it. If neither resolves, nothing
		// happens.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packagename));
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {//可以使用这样的方式比如跳到谷歌的应用商店去
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packagename));
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		}
	}

	public int GetNetworkType()
	{
		return NetworkUtils.GetNetWorkType(this);
	}

	public boolean CopyTextToClipboard(String text)
	{
		return DeviceUtil.CopyTextToClipboard(this, text);
	}

	public boolean IsInstalledPackage(String packagename)
	{
		return DeviceUtil.IsInstalledPackage(packagename);
	}

	public void JumpToOtherPackage(String packageName)
	{
		// A null or empty name does nothing. Any exception from the lookup or the launch is caught
		// and reported with a short toast.
		if (packageName != null && packageName.length() != 0) {
			try {
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				startActivity(intent);
			} catch (Exception e) {
                Toast.makeText(context, "没有安装", Toast.LENGTH_SHORT).show();
            }
		}
	}

	public String GetDeviceUuid()
	{
		String strResult = "";
		// Returns "" when READ_PHONE_STATE is not held and fires the request. If the user grants
		// it, onRequestPermissionsResult computes the UUID and sends it to Unity later, so callers
		// must handle both the direct return and that message.
		if (CheckPermission(Manifest.permission.READ_PHONE_STATE)) {
			strResult = DeviceUtil.GetDeviceUuid();
		} else {
			RequestPermission(Manifest.permission.READ_PHONE_STATE, ASK_FOR_READ_PHONE_STATE);
		}

		return strResult;
	}

	public boolean getRecordState()
	{
		// Probes the microphone with a 44.1 kHz mono 16-bit recorder whose buffer is 100 times the
		// minimum. For example, a minimum of 3584 gives 358400 bytes, and point holds 3584 shorts.
		// It returns true only if recording starts and one read returns at least one sample. Every
		// exit stops or releases the recorder, so the microphone is not left open.
		int sampleRates = 44100;
		int bufferSize = AudioRecord.getMinBufferSize(sampleRates,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRates,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize * 100);
		short[] point = new short[bufferSize];
		try {
			audioRecord.startRecording();//检测是否可以开始录音
		} catch (Exception e) {
			if (audioRecord != null) {
				audioRecord.release();
				audioRecord = null;
			}
			return false;
		}

		// startRecording can return without throwing while the recorder is still not recording;
		// this check treats that as unavailable.
		if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
			return false;
		} else {
			// 处于录音状态时，再读取数据确认是否真的能录到声音
			int size = audioRecord.read(point, 0, point.length);
			if (size <= 0) {
				if (audioRecord != null) {
					audioRecord.stop();
					audioRecord.release();
					audioRecord = null;
				}
				return false;
			} else {
				if (audioRecord != null) {
					audioRecord.stop();
					audioRecord.release();
					audioRecord = null;
				}
				return true;
			}
		}
	}

	public void UmengInit(String appKey, String channelName)
	{
		// Initialises the Umeng Unity common SDK as a phone device, with null passed as the last
		// argument.
		UMU3DCommonSDK.init(this, appKey, channelName, UMConfigure.DEVICE_TYPE_PHONE, null);
	}

	public String GetSystemVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public int GetTotalRam()
	{
		return DeviceUtil.GetTotalRam();
	}

	public int GetMaxCPUFreq()
	{
		return DeviceUtil.GetMaxCpuFreq();
	}
	
	/**
	 * 安装内置安装包
	 */
	public void InstallApk(String apkName)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.parse("file://" + apkName),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private boolean CheckPermission(String permission)
	{
		// 5.1 (22) is the fallback when the package lookup fails, which sends the check to the
		// PermissionChecker branch.
		int targetSdkVersion = Build.VERSION_CODES.LOLLIPOP_MR1;
		// 获取当前APP的targetSdkVersion
		try {
			final PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			targetSdkVersion = info.applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		boolean result = true;
		// When an app targets below 23 on such devices, Context.checkSelfPermission reports
		// install-time grants even after the user revokes them in settings. PermissionChecker also
		// consults the app-op, so a revoke shows as denied.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//6.0才用动态权限
			//1. 当前Android 版本 >= 23(6.0)
			//2. targetSdkVersion >= 23；动态权限检查方法不同。
			//可以用Google提供的支持包检查权限，它会根据targetSdkVersion的版本选择调用checkSelfPermission检查还是checkPermission检查
			if (targetSdkVersion >= Build.VERSION_CODES.M) {
				//android 6.0 的检查权限方法
				if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
					result = true;
				} else {
					result = false;
				}
			} else {
				// targetSdkVersion低于6.0时，用支持包检查权限
				if (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		//小于6.0 直接返回true
		return result;
	}

	/**
	 * The permission is always requested. After "don't ask again" the system denies it at once,
	 * and onRequestPermissionsResult shows the settings toast.
	 */
	private void RequestPermission(String permission, int code)
	{
		// 首次申请，或用户之前拒绝过该权限，再次申请；已选择不再询问时系统直接拒绝
        ActivityCompat.requestPermissions(this,
                new String[]{permission}, code);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// Each request asks for one permission, so only the first result is read. An empty array,
		// which the system delivers for an interrupted request, counts as denied.
		switch (requestCode) {
			case ASK_FOR_PHOTO://图库
				//检测是否有写文件的权限
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (avaterIntent != null) {
						startActivity(avaterIntent);
					}
				} else {
                    Toast.makeText(this, "请在【设置】中开启权限", Toast.LENGTH_SHORT).show();
				}
				// Cleared whether or not the permission was granted, so a later grant cannot
				// launch a stale picker; the next SettingAvaterFormMobile call builds a new one.
				avaterIntent = null;
				break;
			case ASK_FOR_CAMERA://拍照
				//检测是否有开启相机权限
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (avaterIntent != null) {
						startActivity(avaterIntent);
					}
				} else {
                    Toast.makeText(this, "请在【设置】中开启权限", Toast.LENGTH_SHORT).show();
				}
				avaterIntent = null;
				break;
			case ASK_FOR_READ_PHONE_STATE://读取设备标识符
				//检测是否有开启读设备标识符权限
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// GetDeviceUuid already returned "" to its caller, so the UUID is computed now
					// and pushed to the Unity object DeviceEventHandle through ReceiveDeviceUuid.
					String deviceUuid = DeviceUtil.GetDeviceUuid();
					UnityPlayer.UnitySendMessage("DeviceEventHandle", "ReceiveDeviceUuid", deviceUuid);
				} else {
                    Toast.makeText(this, "请在【设置】中开启权限", Toast.LENGTH_SHORT).show();
				}
				break;
			// Request codes not listed above are ignored.
			default:
		}
	}

}
