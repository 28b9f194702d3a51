package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.dtovue.ParamAidMultipleContact;

import java.util.List;

/**
 * Only stores the parsed param; it starts no screen and asks for no permission.
 */
public class ControllerAidMultipleContact extends ControllerBase<ParamAidMultipleContact> {
    public ControllerAidMultipleContact(Activity activity) {
        super(activity);
    }


    @Override
    public void send(String params) {

    }

    @Override
    public void receive(String key, String rawjson) {
        Gson gson = new Gson();
        // A null payload leaves any param stored by an earlier call in place.
        if (rawjson != null) {
            setParam(gson.fromJson(rawjson, ParamAidMultipleContact.class));
        }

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

    public void requestPermission(){
    }
}
