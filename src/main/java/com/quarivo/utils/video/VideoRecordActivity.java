/*
 * Hosts a Camera1VideoFragment that records into the path given as the MediaStore.EXTRA_OUTPUT
 * string extra, in a full-screen, hardware-accelerated window. Without that extra the frame stays
 * empty. The back key is consumed, so pressing it never leaves the screen.
 */
package com.quarivo.utils.video;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.quarivo.BaseActivity;
import com.quarivo.R;

/**
 * Description : 录制视频
 */
public class VideoRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 硬件加速、全屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window flags are set before super.onCreate and setContentView, so they are in place
        // before any content is attached.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_record3);

        Intent intent = getIntent();

        String filePath = null;
        if(intent.hasExtra(MediaStore.EXTRA_OUTPUT)){
            filePath = intent.getStringExtra(MediaStore.EXTRA_OUTPUT);
        }
        if(filePath != null){
            Camera1VideoFragment cameraFragment = new Camera1VideoFragment();
            cameraFragment.setOutputFilePath(filePath);

            // commitAllowingStateLoss lets the commit go through even if the activity state has
            // already been saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.vframe, cameraFragment)
                    .commitAllowingStateLoss();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)return true;
        return super.onKeyDown(keyCode, event);
    }
}
