/*
 * Sends the mine-tab string unparsed to both web views of a HomeWebActivity under
 * AID_029_HOMEMINE_TAB. send and every callback are empty.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidHomeMine;

import java.util.List;

/**
 * 将收到的数据转发到网页内。
 * */
public class ControllerAidHomeMine extends ControllerBase<ParamAidHomeMine>{

    public ControllerAidHomeMine(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void receive(String type, final String data) {
        // The forwarding is posted via runOnUiThread because it touches the web views. If the host
        // is null or is not a HomeWebActivity, the message is dropped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(activity != null && activity instanceof HomeWebActivity){
                    // webview receives the message before webViewNative. Null or malformed data is
                    // not checked here and reaches both views as given.
                    ConstVuePage.send(((HomeWebActivity)activity).webview,ConstVuePage.AID_029_HOMEMINE_TAB,data);
                    ConstVuePage.send(((HomeWebActivity)activity).webViewNative,ConstVuePage.AID_029_HOMEMINE_TAB,data);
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
