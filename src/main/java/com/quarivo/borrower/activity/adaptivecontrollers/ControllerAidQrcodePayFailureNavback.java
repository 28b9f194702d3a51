package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidQrcodePayFailureNavback;

import java.util.List;

/**
 * Passes a pay-failure back-navigation message on to the page without parsing it.
 */
public class ControllerAidQrcodePayFailureNavback extends ControllerBase<ParamAidQrcodePayFailureNavback> {
    public ControllerAidQrcodePayFailureNavback(Activity activity) {
        super(activity);
    }

    @Override
    public void send(String transResult) {

    }

    @Override
    public void receive(String key, final String transResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hosts other than HomeWebActivity drop the message. Both web views get the same
                // payload.
                if (activity != null && activity instanceof HomeWebActivity){
                    ConstVuePage.send(((HomeWebActivity)activity).webview,ConstVuePage.AID_024_QRCODE_PAYFAILURE_NAVBACK,transResult);
                    ConstVuePage.send(((HomeWebActivity)activity).webViewNative,ConstVuePage.AID_024_QRCODE_PAYFAILURE_NAVBACK,transResult);
                }
            }
        });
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
