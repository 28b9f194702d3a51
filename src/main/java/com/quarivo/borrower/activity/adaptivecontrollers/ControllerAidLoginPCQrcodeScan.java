package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quarivo.BaseActivity;
import com.quarivo.borrower.activity.qrcode.qrcodepclogin.QrcodeInfoPCLoginActivity;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.dtovue.ParamAidLoginPCQrcodeScan;

import java.util.List;

/**
 * Turns a scan message from the page into opening QrcodeInfoPCLoginActivity. Only receive does
 * anything; the other callbacks are empty.
 */
public class ControllerAidLoginPCQrcodeScan extends ControllerBase<ParamAidLoginPCQrcodeScan> {
    public ControllerAidLoginPCQrcodeScan(Activity activity) {
        super(activity);
    }

    @Override
    public void send(String params) {

    }

    @Override
    public void receive(String key, String rawjson) {
        // Parsed with the project's shared Gson and stored before the UI hop, so the Runnable
        // reads it back through getParam().
        ParamAidLoginPCQrcodeScan paramAidLoginPCQrcodeScan = OKHttpUtils.newGson().fromJson(rawjson, ParamAidLoginPCQrcodeScan.class);
        setParam(paramAidLoginPCQrcodeScan);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, QrcodeInfoPCLoginActivity.class);
                // The parsed param travels under this extra key, so any reader must use the same
                // string.
                intent.putExtra(BaseActivity.KEY_QRCODE_SCAN_PAGE,getParam());
                activity.startActivity(intent);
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
