/*
 * Reports to the web page whether both location permissions are held, without asking the user for
 * them. receive parses and stores the request, checks the permissions, and replies at once through
 * send. send pushes the JSON to both web views under AID_002_LBS_PERMISSION. The permission
 * callbacks and requestPermission are empty.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidLbsPermission;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 查询定位权限：1代表有权限，无权限时为null。
 * */
public class ControllerAidLBSPermission extends ControllerBase<ParamAidLbsPermission>{

    public ControllerAidLBSPermission(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void receive(String type, String data) {
        Gson gson = new Gson();
        // Null data keeps any parameter stored by an earlier call, and that parameter's type is
        // echoed in the reply.
        if(data != null){
            ParamAidLbsPermission param = gson.fromJson(data,ParamAidLbsPermission.class);
            setParam(param);
        }
        String perms [] = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // auth becomes "1" only when fine and coarse location are both granted; holding just one
        // of them reports no permission.
        boolean hasPermission = EasyPermissions.hasPermissions(activity, perms);
        String ret = null;
        if(hasPermission){
            ret = "1";
        }else{
            ret = null;
        }
        // The reply carries auth and type; for example, granted with type "a" gives auth "1" and
        // type "a". When permission is missing, auth is null, and the default Gson used here omits
        // null fields, so the key is absent from the JSON.
        ParamAidLbsPermission retO = new ParamAidLbsPermission();
        retO.auth = ret;
        retO.type = getParam() == null ? null : getParam().type;
        send(new Gson().toJson(retO));
    }

    @Override
    public void send(String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(activity != null && activity instanceof HomeWebActivity){
                    // webview receives the reply before webViewNative. A host that is null or is
                    // not a HomeWebActivity gets no reply.
                    ConstVuePage.send(((HomeWebActivity) activity).webview,ConstVuePage.AID_002_LBS_PERMISSION, data);
                    ConstVuePage.send(((HomeWebActivity) activity).webViewNative,ConstVuePage.AID_002_LBS_PERMISSION, data);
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

    public void requestPermission(){

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
