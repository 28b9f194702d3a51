package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.BaseActivity;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.rongocr.ocr.RongOcrEntryActivity;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidOrcFacePlus;

import java.util.List;

/**
 * Starts RongOcrEntryActivity and tells the page to refresh when that screen returns.
 */
public class ControllerAidOrcFacePlus extends ControllerBase<ParamAidOrcFacePlus> {

    public ControllerAidOrcFacePlus(Activity activity) {
        super(activity);
    }

    @Override
    public void receive(String key, String rawjson) {
        Gson gson = new Gson();
        if (rawjson != null) {
            setParam(gson.fromJson(rawjson, ParamAidOrcFacePlus.class));
        }
        // The screen is launched only when a param exists. A null payload with nothing stored
        // earlier starts nothing.
        if (getParam() != null) {
            Intent intent = new Intent(activity, RongOcrEntryActivity.class);
            // onActivityResult below does not check the request code.
            activity.startActivityForResult(intent, BaseActivity.RC_PERMISSION_AID_OCR_IDENTITY);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, including a cancel, sends AID_017_RESUMEPAGE through a new
        // ControllerAidResumePage with a null payload. This happens only on HomeWebActivity.
        if (activity != null && activity instanceof HomeWebActivity){
            ControllerAidResumePage controllerAidResumePage = new ControllerAidResumePage((HomeWebActivity) activity);
            controllerAidResumePage.receive(ConstVuePage.AID_017_RESUMEPAGE, null);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void send(String params) {

    }

    public void requestPermission() {

    }

}
