/*
 * Plays a video for the page. On the UI thread, receive parses the JSON into a ParamAidVideoPlay,
 * stores it, and starts VideoPlayerActivity with it as the KEY_PLAY_VIDEO extra. The controller
 * never replies to the page, and its result and permission callbacks are empty.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.BaseActivity;
import com.quarivo.dtovue.ParamAidVideoPlay;
import com.quarivo.utils.video.VideoPlayerActivity;

import java.util.List;

/**
 * JS请求:播放指定地址的视频文件(本地路径或网络地址)
 */
public class ControllerAidVideoPlay extends ControllerBase<ParamAidVideoPlay> {

    public ControllerAidVideoPlay(Activity activity) {
        super(activity);
    }

    @Override
    public void receive(String key, final String data) {
        // Posted to the UI thread because starting an activity belongs there and receive may run
        // on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 没有参数时不打开播放器;参数以"KEY_PLAY_VIDEO"传给VideoPlayerActivity
                if (data != null) {
                    ParamAidVideoPlay param = new Gson().fromJson(data, ParamAidVideoPlay.class);
                    setParam(param);
                    Intent intent = new Intent();
                    intent.setClass(activity, VideoPlayerActivity.class);
                    // putExtra accepts the parameter only as a Serializable or Parcelable, so
                    // ParamAidVideoPlay must stay one of those.
                    intent.putExtra(BaseActivity.KEY_PLAY_VIDEO, param);
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void send(String jsonstr) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
