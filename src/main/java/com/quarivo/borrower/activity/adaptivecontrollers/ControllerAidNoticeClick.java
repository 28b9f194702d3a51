package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidNoticeClick;

import java.util.List;

/**
 * Echoes a notice-click event back to the page, on both web views of HomeWebActivity.
 */
public class ControllerAidNoticeClick extends ControllerBase<ParamAidNoticeClick> {

    public ControllerAidNoticeClick(Activity activity) {
        super(activity);
    }
    @Override
    public void send(String param) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only HomeWebActivity holds the two web views; any other host drops the message.
                if (activity instanceof HomeWebActivity){
                    ConstVuePage.send(((HomeWebActivity)activity).webview,ConstVuePage.AID_025_NOTICE_CLICK,param);
                    ConstVuePage.send(((HomeWebActivity)activity).webViewNative,ConstVuePage.AID_025_NOTICE_CLICK,param);
                }
            }
        });
    }

    @Override
    public void receive(String key, String rawjson) {
        // The incoming rawjson is ignored. The page always gets a freshly built, default
        // ParamAidNoticeClick as JSON.
        ParamAidNoticeClick param = new ParamAidNoticeClick();
        Gson gson = new Gson();
        String json = gson.toJson(param);
        send(json);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

}
