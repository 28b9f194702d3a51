/*
 * Sends device details to the page. receive builds a DeviceOsInfo for the activity and copies OS
 * name, OS version, the IMEI value and model into a ParamAidDeviceInfo. It then passes the Gson
 * string to send, which posts it on the UI thread under AID_016 to both web views of a
 * HomeWebActivity. The request's own JSON is ignored, and in any other activity the reply is
 * dropped.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidDeviceInfo;
import com.quarivo.utils.osinfo.DeviceOsInfo;
import com.quarivo.utils.osinfo.DeviceOsInfoUtil;

import java.util.List;

/**
 * 反馈设备信息给页面(只有Native到页面一个方向)
 */
public class ControllerAidDeviceInfo extends ControllerBase<ParamAidDeviceInfo> {

    public ControllerAidDeviceInfo(Activity activity) {
        super(activity);
    }

    @Override
    public void receive(String key, String rawjson) {
        // DeviceOsInfoUtil.build needs the activity as its context, so without one nothing is
        // sent.
        if (activity == null) {
            return;
        }
        // 没有IMEI权限时uuid为"imeidefault"
        DeviceOsInfo deviceOsInfo = DeviceOsInfoUtil.build(activity);
        ParamAidDeviceInfo param = new ParamAidDeviceInfo();
        param.os = deviceOsInfo.getOsName();
        param.osversion = deviceOsInfo.getOsVersion();
        // The IMEI getter's value goes to the page in the uuid field.
        param.uuid = deviceOsInfo.getOsImei();
        param.devicename = deviceOsInfo.getOsModel();
        send(new Gson().toJson(param));
    }

    @Override
    public void send(final String jsonstr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only HomeWebActivity exposes webview and webViewNative; each receives the same
                // JSON.
                if (activity instanceof HomeWebActivity) {
                    ConstVuePage.send(((HomeWebActivity) activity).webview, ConstVuePage.AID_016_DEVICEINFO, jsonstr);
                    ConstVuePage.send(((HomeWebActivity) activity).webViewNative, ConstVuePage.AID_016_DEVICEINFO, jsonstr);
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
