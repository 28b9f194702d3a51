package com.quarivo.borrower.activity.adaptivecontrollers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.BaseActivity;
import com.quarivo.dtovue.ParamAidPdfAgreement;
import com.quarivo.utils.pdf.PDFPreviewActivity;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Opens PDFPreviewActivity with the page's param once WRITE_EXTERNAL_STORAGE is granted.
 */
public class ControllerAidPdfAgreement extends ControllerBase<ParamAidPdfAgreement> {
    public ControllerAidPdfAgreement(Activity activity) {
        super(activity);
    }

    @Override
    public void send(String params) {

    }

    @Override
    public void receive(String key, String rawjson) {
        Gson gson = new Gson();
        if (rawjson != null) {
            setParam(gson.fromJson(rawjson, ParamAidPdfAgreement.class));
        }
        // Runs even for a null payload; forwardPDFView then does nothing unless a param was stored
        // earlier.
        requestPermission();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // The request code is not checked here.
        forwardPDFView();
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
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            forwardPDFView();
        } else {
            // RC_PERMISSION_AID_PDF marks this storage request; the mobile controller uses its own code.
            EasyPermissions.requestPermissions(activity, "请同意相关权限", BaseActivity.RC_PERMISSION_AID_PDF, perms);
        }
    }

    private void forwardPDFView() {
        ParamAidPdfAgreement param = getParam();
        if (param != null) {
            System.out.println("系统PDF预览和分享");
            Intent intent = new Intent(activity, PDFPreviewActivity.class);
            // Passed as an Intent extra, so ParamAidPdfAgreement has to stay Serializable or
            // Parcelable.
            intent.putExtra(BaseActivity.KEY_VIEW_PDF, param);
            activity.startActivity(intent);
        }
    }
}
