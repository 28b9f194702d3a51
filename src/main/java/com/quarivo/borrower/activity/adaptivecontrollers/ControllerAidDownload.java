/*
 * Turns a JSON message from the web page into a ParamAidDownload and opens ImageThirdH5Activity
 * with that object as an extra; send and every callback do nothing.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.BaseActivity;
import com.quarivo.borrower.activity.thirdh5.ImageThirdH5Activity;
import com.quarivo.dtovue.ParamAidDownload;

import java.util.List;

public class ControllerAidDownload extends ControllerBase<ParamAidDownload>{

    public ControllerAidDownload(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void receive(String type, final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null message opens nothing and sends nothing back to the page; an empty string
                // parses to null with Gson, so it still opens the screen but with a null extra.
                if(data != null){
                    ParamAidDownload param = new Gson().fromJson(data,ParamAidDownload.class);
                    Intent intent = new Intent();
                    intent.setClass(activity, ImageThirdH5Activity.class);
                    // Because the object is put as an Intent extra, ParamAidDownload must be
                    // Serializable or Parcelable. The target screen must read it back under
                    // BaseActivity.KEY_THIRD_DOWNLOAD.
                    intent.putExtra(BaseActivity.KEY_THIRD_DOWNLOAD, param);
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void send(String data) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
