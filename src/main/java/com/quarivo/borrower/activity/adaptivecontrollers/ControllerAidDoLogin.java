/*
 * Opens the native login page on the page's request. receive keeps the optional ParamAidDoLogin
 * parameter. On the UI thread it then marks the HomeWebActivity's login intent as coming from H5
 * and shows the login entry page. send is empty because this controller replies nothing itself.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.model.IntentLogin;
import com.quarivo.dtovue.ParamAidDoLogin;

import java.util.List;

/**
 * JS请求:执行登录操作,显示原生登录页。
 * 登录成功后由LoginFragment回传AID_000和AID_017给页面。
 */
public class ControllerAidDoLogin extends ControllerBase<ParamAidDoLogin> {

    public ControllerAidDoLogin(Activity activity) {
        super(activity);
    }

    @Override
    public void receive(String key, String rawjson) {
        // The stored parameter is not read anywhere in this class.
        if (rawjson != null) {
            setParam(new Gson().fromJson(rawjson, ParamAidDoLogin.class));
        }
        // Switching to the login page touches views, so the work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof HomeWebActivity) {
                    HomeWebActivity homeWebActivity = (HomeWebActivity) activity;
                    // 从H5发起的登录,登录完成后回到当前页面,而不是关闭页面
                    homeWebActivity.setIntentLogin(IntentLogin.buildWayH5());
                    homeWebActivity.showLoginEntryPage();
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
