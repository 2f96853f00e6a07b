/*
 * Runs a short-lived Activity that lets a Unity caller capture or pick a picture, crop it to a
 * square and learn the outcome. onCreate reads the file name, the Unity object and function names
 * and the open type from the launching intent, stores a static callback, then starts the camera or
 * the gallery picker. Each returned image is sent on to a crop activity. When the crop reply
 * arrives, its output file is decoded to choose the success or failure string sent back, and the
 * activity finishes. SavePhoto is a separate static path that copies an image file into
 * DCIM/Camera as JPEG and notifies Unity and the media scanner.
 */
package com.elnotro.bakecake;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PicUtils extends Activity {
    private static final String TAG = "PicUtils";
    /**
     * Base name shared by the camera capture file (with "_Cam" appended, under the app's Pictures
     * directory) and the crop output (under the app's external files root); it must be set before
     * any request starts.
     */
    private String imageFileName;
    private static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Static and replaced on every onCreate, so results always go to the Unity target of the
     * latest launch.
     */
    private static U3DCallback callback;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.imageFileName = this.getIntent().getStringExtra(CommonUtil.ENUM_PARAM.eParam_FileName.toString());

        String strObjectName = this.getIntent().getStringExtra(CommonUtil.ENUM_PARAM.eParam_ObjectName.toString());
        String strFuncName = this.getIntent().getStringExtra(CommonUtil.ENUM_PARAM.eParam_FuncName.toString());
        PicUtils.callback = new U3DCallback(strObjectName, strFuncName);

        String strTypeName = this.getIntent().getStringExtra(CommonUtil.ENUM_PARAM.eParam_OpenType.toString());

        // Must run after imageFileName and callback are set, because both open methods and the
        // camera's failure branch use them.
        SetAvaterFormMobile(strTypeName);
    }

    /**
     * Any value other than "1" or "2" starts nothing and sends nothing, leaving the activity open.
     */
    public void SetAvaterFormMobile(String strTypeName) {
        if ("1".equals(strTypeName)) {
            this.OpenCamera();
        } else if ("2".equals(strTypeName)) {
            this.OpenAlbum();
        }
    }

    private void OpenCamera() {
        String state = Environment.getExternalStorageState();    //判断是否有SD卡

        // When storage is not mounted, the user sees a toast, the failure string goes to Unity and
        // the activity closes.
        if (state.equals(Environment.MEDIA_MOUNTED)) {

            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");

            // The camera writes the full image to this file; onActivityResult rebuilds the same
            // path rather than reading the returned intent.
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), this.imageFileName + "_Cam")));
            // Request codes are ordinals of the result enum, so onActivityResult tells camera,
            // gallery and crop replies apart by comparing against the same ordinals.
            startActivityForResult(getImageByCamera, CommonUtil.ENUM_RESULT.eResult_Camera.ordinal());
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
            callback.SendMessage(CommonUtil.ENUM_RESULT.eResult_Failed.toString());
            finish();
        }
    }

    private void OpenAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        startActivityForResult(intent, CommonUtil.ENUM_RESULT.eResult_Picture.ordinal());
    }

    /**
     * RESULT_OK drives a two-step chain: a camera or gallery reply starts the crop, and the crop
     * reply ends the activity. A RESULT_OK with an unmatched request code sends nothing and does
     * not finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both are reported to Unity as a failure.
        if (resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_FIRST_USER) {
            callback.SendMessage(CommonUtil.ENUM_RESULT.eResult_Failed.toString());
            finish();
        } else if (resultCode == Activity.RESULT_OK) {

            if (requestCode == CommonUtil.ENUM_RESULT.eResult_Camera.ordinal()) {
                File picture = new File(MainActivity.GetContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), this.imageFileName + "_Cam");
                // The captured file is handed to the crop step as a file URI.
                __PictureScaleHandle(Uri.fromFile(picture));

            } else if (requestCode == CommonUtil.ENUM_RESULT.eResult_Picture.ordinal()) {
                // The gallery reply carries the picked image's URI in the returned intent's data.
                __PictureScaleHandle(data.getData());

            } else if (requestCode == CommonUtil.ENUM_RESULT.eResult_Success.ordinal()) {

                // Same path that __PictureScaleHandle gave the crop activity as its output.
                Uri uritempFile = Uri.fromFile(new File(MainActivity.GetContext().getExternalFilesDir(""), "/" + this.imageFileName));

                Bitmap bitmap = null;
                try {
                    // Success is sent only if the crop wrote a file that decodes.
                    InputStream in = getContentResolver().openInputStream(uritempFile);
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                callback.SendMessage((bitmap != null ? CommonUtil.ENUM_RESULT.eResult_Success
                        : CommonUtil.ENUM_RESULT.eResult_Failed).toString());
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests a 1:1 crop scaled to 300 by 300 pixels, written as JPEG to
     * getExternalFilesDir("")/imageFileName; its reply arrives under the eResult_Success ordinal
     * and is handled in onActivityResult.
     */
    private void __PictureScaleHandle(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 300);// 输出图片大小
        intent.putExtra("outputY", 300);
        Uri uritempFile = Uri.fromFile(new File(MainActivity.GetContext().getExternalFilesDir(""), "/" + this.imageFileName));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, CommonUtil.ENUM_RESULT.eResult_Success.ordinal());
    }

    /**
     * Writes the bitmap as PNG to the same path as the crop output. If the file cannot be opened,
     * the exception is rethrown; flush and close errors are only printed.
     */
    @SuppressLint("SdCardPath")
    private void __SavePicture(Bitmap photo) throws IOException {
        FileOutputStream fOut = null;
        try {
            File destDir = new File(MainActivity.GetContext().getExternalFilesDir(""), "/" + this.imageFileName);
            fOut = new FileOutputStream(destDir);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }

        photo.compress(Bitmap.CompressFormat.PNG, 100, fOut);

        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the image at apppath and writes it as fileName.jpg under DCIM/Camera at JPEG quality
     * 100. On the activity's UI thread it then asks the media scanner to index the file, messages
     * Unity and shows a toast. If decoding yields null, only a "not found" toast appears. If the
     * output file cannot be opened, the method returns after logging.
     */
    public static void SavePhoto(final Activity activity, final String apppath, final String fileName) {
        String photoPath;
        if (apppath.contains(fileName)) {
            // photoPath is only logged; the decode below reads apppath as given, not the path
            // built here.
            photoPath = Environment.getExternalStorageDirectory().toString() + apppath;
        } else {
            photoPath = Environment.getExternalStorageDirectory().toString() + apppath + fileName + ".png";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;
        Log.w("", photoPath);
        final Bitmap bitmap = BitmapFactory.decodeFile(apppath);
        try {
            // Errors here are swallowed; if the directory still does not exist, opening the output
            // stream below fails and the method returns.
            File cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
            if (!cameraDir.exists()) {
                cameraDir.mkdir();
            }
        } catch (Exception e) {
        }
        final File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera", fileName + ".jpg");

        if (bitmap != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e1) {
                Log.w("cat", e1.toString());
                return;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            try {
                fos.flush();
            } catch (IOException e1) {
                Log.w("cat", e1.toString());
            }

            try {
                fos.close();
            } catch (IOException e1) {
                Log.w("cat", e1.toString());
            }
            // The bitmap is not used after compressing, so its memory is released here.
            bitmap.recycle();

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Context context = MainActivity.GetContext(); //得到Context，后面要用
                    context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + fileName + ".jpg")));
                    // Unity's DeviceEventHandle object receives the key through
                    // ReceiveSavedPicKey, built from fileName with ".png" appended.
                    UnityPlayer.UnitySendMessage("DeviceEventHandle", "ReceiveSavedPicKey", fileName + ".png");
                    Toast.makeText(context, "照片已保存到相册", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(activity, "没找到图片", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Logs at error level under the tag "[PicUtils]".
     */
    static public void Log(String str)
    {
        android.util.Log.e("[PicUtils]", str);
    }
}
