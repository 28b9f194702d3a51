/*
 * Parses a request from the web page, keeps it as the controller's parameter, and launches the
 * face activity for a result. When a result comes back, and the host is a HomeWebActivity, it
 * builds a ControllerAidResumePage and fires AID_017_RESUMEPAGE with no data. The permission
 * callbacks, send and requestPermission are empty.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.BaseActivity;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.rongocr.face.RongFacePlusPlusActivity;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidFacePlusPlus;

import java.util.List;

public class ControllerAidFacePlusPlus extends ControllerBase<ParamAidFacePlusPlus> {

    public ControllerAidFacePlusPlus(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void receive(String type, String data) {
        Gson gson = new Gson();
        // Null data leaves the parameter from an earlier call in place, so a later call with null
        // data can still launch the screen once an earlier call stored a parameter.
        if(data != null){
            ParamAidFacePlusPlus param = gson.fromJson(data,ParamAidFacePlusPlus.class);
            setParam(param);
        }
        // The launch is skipped only when no parameter is available from this call or an earlier
        // one. The stored parameter is not put into the Intent.
        if(getParam() == null){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, RongFacePlusPlusActivity.class);
        // The request code is not checked in onActivityResult, so any result reaching this
        // controller triggers the page resume.
        activity.startActivityForResult(intent,BaseActivity.RC_PERMISSION_AID_FACE_PLUSPLUS);
    }

    @Override
    public void send(String data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new ControllerAidResumePage is created for each result and given null data, so the
        // resume message carries no payload. A host that is not a HomeWebActivity gets no resume
        // message.
        if(activity != null && activity instanceof HomeWebActivity){
            ControllerAidResumePage c = new ControllerAidResumePage((HomeWebActivity) activity);
            c.receive(ConstVuePage.AID_017_RESUMEPAGE,null);
        }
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

    public void requestPermission(){

    }
}
