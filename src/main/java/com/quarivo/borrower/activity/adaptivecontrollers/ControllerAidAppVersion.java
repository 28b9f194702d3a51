/*
 * Answers the page's app-version request. receive ignores the incoming JSON, fills a
 * ParamAidAppVersion from BuildConfig and hands the Gson string to send. send posts to the UI
 * thread and pushes the string under AID_044 to both web views of a HomeWebActivity. In any other
 * activity the reply is dropped, and the result and permission callbacks have nothing to do.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.BuildConfig;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidAppVersion;

import java.util.List;

/**
 * JS请求:获取App版本信息,回传版本号和版本名称
 */
public class ControllerAidAppVersion extends ControllerBase<ParamAidAppVersion> {

    public ControllerAidAppVersion(Activity activity) {
        super(activity);
    }

    @Override
    public void receive(String key, String rawjson) {
        // 页面传入的数据不需要,直接回传当前安装包的版本信息
        ParamAidAppVersion param = new ParamAidAppVersion();
        // VERSION_CODE is an int and is sent as a string, e.g. 37 becomes "37".
        param.versionCode = String.valueOf(BuildConfig.VERSION_CODE);
        param.versionName = BuildConfig.VERSION_NAME;
        send(new Gson().toJson(param));
    }

    @Override
    public void send(final String jsonstr) {
        // WebView calls must run on the UI thread, while receive may be called from another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof HomeWebActivity) {
                    ConstVuePage.send(((HomeWebActivity) activity).webview, ConstVuePage.AID_044_APP_VERSION, jsonstr);
                    ConstVuePage.send(((HomeWebActivity) activity).webViewNative, ConstVuePage.AID_044_APP_VERSION, jsonstr);
                }
            }
        });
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
