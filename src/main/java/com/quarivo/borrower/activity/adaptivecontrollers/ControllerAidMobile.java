package com.quarivo.borrower.activity.adaptivecontrollers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.BaseActivity;
import com.quarivo.dtovue.ParamAidMobile;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Rings the number sent from the page, but first makes sure CALL_PHONE is granted.
 */
public class ControllerAidMobile extends ControllerBase<ParamAidMobile> {
    public ControllerAidMobile(Activity activity) {
        super(activity);
    }


    @Override
    public void send(String params) {

    }

    @Override
    public void receive(String key, String rawjson) {
        Gson gson = new Gson();
        // A null payload skips setParam, so any param stored by an earlier call is used for the
        // dial.
        if (rawjson != null) {
            setParam(gson.fromJson(rawjson, ParamAidMobile.class));
        }
        requestPermission();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // The request code is not checked, so any grant routed to this controller starts the dial.
        forwardSystemCallMobile();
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

    public void requestPermission() {
        String[] perms = {Manifest.permission.CALL_PHONE};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            forwardSystemCallMobile();
        } else {
            // RC_PERMISSION_AID_MOBILE marks this CALL_PHONE request; the PDF controller uses its own code.
            EasyPermissions.requestPermissions(activity, "请同意相关权限", BaseActivity.RC_PERMISSION_AID_MOBILE, perms);
        }
    }

    private void forwardSystemCallMobile() {
        // Any exception, such as no app handling the tel: URI, is swallowed, so a failed call
        // shows nothing.
        try {
            ParamAidMobile param = getParam();
            if (param != null) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + param.mobile));
                activity.startActivity(intent);
            }
        } catch (Exception ex) {

        }
    }
}
