/*
 * Opens a third-party H5 page on the page's request. On the UI thread, receive parses the JSON
 * into a ParamAidThirdH5, stores it, and starts AuthorizeThirdH5Activity with the parameter as the
 * KEY_THIRD_H5 extra. Nothing is sent back, and the result and permission callbacks are empty.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.BaseActivity;
import com.quarivo.borrower.activity.thirdh5.AuthorizeThirdH5Activity;
import com.quarivo.dtovue.ParamAidThirdH5;

import java.util.List;

/**
 * JS请求:打开第三方H5页面
 */
public class ControllerAidThirdH5 extends ControllerBase<ParamAidThirdH5> {

    public ControllerAidThirdH5(Activity activity) {
        super(activity);
    }

    @Override
    public void receive(String key, final String data) {
        // Parsing and starting the activity both happen inside the posted Runnable, which is why
        // data is declared final.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 没有参数时不打开页面;参数以"KEY_THIRD_H5"传给AuthorizeThirdH5Activity
                if (data != null) {
                    ParamAidThirdH5 param = new Gson().fromJson(data, ParamAidThirdH5.class);
                    setParam(param);
                    Intent intent = new Intent();
                    intent.setClass(activity, AuthorizeThirdH5Activity.class);
                    // putExtra accepts this object only as a Serializable or Parcelable, so
                    // ParamAidThirdH5 must stay one of those.
                    intent.putExtra(BaseActivity.KEY_THIRD_H5, param);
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
