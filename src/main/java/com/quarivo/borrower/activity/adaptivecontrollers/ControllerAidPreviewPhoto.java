package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.dialogs.PreviewPhotoDialog;
import com.quarivo.dtovue.ParamAidPreviewPhoto;

import java.util.List;

/**
 * Shows a photo sent by the page in PreviewPhotoDialog. Nothing is stored through setParam.
 */
public class ControllerAidPreviewPhoto extends ControllerBase<ParamAidPreviewPhoto> {
    public ControllerAidPreviewPhoto(Activity activity) {
        super(activity);
    }


    @Override
    public void send(String params) {

    }

    @Override
    public void receive(String key, String rawjson) {
        final ParamAidPreviewPhoto  param = new Gson().fromJson(rawjson, ParamAidPreviewPhoto.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // At least one of url or file must be set; with neither, no dialog is built. A
                // null rawjson makes param null here.
                if (param.url == null && param.file == null) return;
                PreviewPhotoDialog dialog = new PreviewPhotoDialog(activity);
                dialog.setParamAidPreviewPhoto(param);
                dialog.previewPhoto();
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
