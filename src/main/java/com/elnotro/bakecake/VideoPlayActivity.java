/*
 * Plays a bundled raw video when the launching intent's open type mentions "logo", and reports
 * back to Unity when playback ends or the screen goes away. onCreate builds the view and creates a
 * U3DCallback only when a non-empty object name extra is present. Whichever of onCompletion,
 * onPause and onDestroy comes first sends an empty message through that callback, once.
 */
package com.elnotro.bakecake;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * 播放视频
 */

public class VideoPlayActivity extends Activity implements MediaPlayer.OnCompletionListener{

    private FrameLayout videoLayout = null;
    private VideoView videoView = null;
    private U3DCallback u3DCallback = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏虚拟按键
        MainActivity.HideBottomUIMenu(this);
        setContentView(R.layout.videoplay_layout);
        videoLayout = findViewById(R.id.videoLayout);
        videoView = findViewById(R.id.video_view);
        videoView.setOnCompletionListener(this);
        Intent intent = getIntent();
        String openType = intent.getStringExtra(CommonUtil.ENUM_PARAM.eParam_OpenType.toString());
        if (openType != null && openType.contains("logo"))
        {
            // The asset prefix is passed only so PlayVideo's prefix check matches; the video
            // itself is loaded from a raw resource.
            PlayVideo("file:///android_asset/", openType);
        }

        // U3D回调
        String objectName = intent.getStringExtra(CommonUtil.ENUM_PARAM.eParam_ObjectName.toString());
        if (objectName != null && objectName.length() > 0)
        {
            String methodName = intent.getStringExtra(CommonUtil.ENUM_PARAM.eParam_FuncName.toString());
            u3DCallback = new U3DCallback(objectName, methodName);
        }
    }

    private void PlayVideo(String videoPath, String videoType)
    {
        if (videoPath.contains("file:///android_asset/"))
        {
            int rawId = 0;
            if (videoType.contains("logo"))
            {
                rawId = R.raw.logo;
            }
            String uri = "android.resource://" + getPackageName() + "/" + rawId;
            videoView.setVideoURI(Uri.parse(uri));
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        // Zero animation ids suppress the transition as the screen leaves.
        this.overridePendingTransition(0, 0);
        super.onPause();

        // 关闭当前界面
        if (u3DCallback != null)
        {
            u3DCallback.SendMessage("");
            u3DCallback = null;
        }
        // Finishing on every pause means this screen never resumes.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (u3DCallback != null)
        {
            u3DCallback.SendMessage("");
            u3DCallback = null;
        }

        if (videoView != null)
        {
            // Releases the player's resources when the activity is torn down.
            videoView.suspend();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (u3DCallback != null)
        {
            u3DCallback.SendMessage("");
            u3DCallback = null;
        }
        this.finish();
    }
}
