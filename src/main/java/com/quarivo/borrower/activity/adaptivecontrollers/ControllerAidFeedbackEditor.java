/*
 * Passes the raw string on without parsing it, so null or malformed data reaches the pages as is,
 * and the generic parameter type is never filled. The remaining callbacks do nothing.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidFeedbackEditor;

import java.util.List;

// 将反馈编辑的数据转发给两个网页。

public class ControllerAidFeedbackEditor extends ControllerBase<ParamAidFeedbackEditor> {

    public ControllerAidFeedbackEditor(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void receive(String type, final String data) {
        // Both sends are made inside the Runnable handed to runOnUiThread because they touch the
        // web views. webViewNative receives the message before webview.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the activity is null or is not a HomeWebActivity, the message is dropped
                // without any notice to the caller.
                if(activity != null && activity instanceof HomeWebActivity){
                    ConstVuePage.send(((HomeWebActivity)activity).webViewNative,ConstVuePage.AID_031_FEEDBACK_EDITOR,data);
                    ConstVuePage.send(((HomeWebActivity)activity).webview,ConstVuePage.AID_031_FEEDBACK_EDITOR,data);
                }
            }
        });
    }

    @Override
    public void send(String data) {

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
