package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quarivo.QuariVoApplication;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.dialogs.MapChooserDialog;
import com.quarivo.dtovue.ParamAidPreviewMap;
import com.quarivo.utils.MapPackageUtils;
import com.quarivo.utils.locations.LocationInfo;

import java.util.List;

/**
 * Lets the user pick a map app, then opens it with the current location and param.targetAddress.
 */
public class ControllerAidPreviewMap extends ControllerBase<ParamAidPreviewMap> {
    public ControllerAidPreviewMap(Activity activity) {
        super(activity);
    }

    @Override
    public void send(String params) {

    }

    @Override
    public void receive(String key, String rawjson) {
        // Parsed before the UI hop. It is final because both the Runnable and the listener capture
        // it.
        final ParamAidPreviewMap param = OKHttpUtils.newGson().fromJson(rawjson,ParamAidPreviewMap.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MapChooserDialog chooser = new MapChooserDialog(activity);
                chooser.setOnMapSelectedListener(new MapChooserDialog.OnMapSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Location is read when an item is picked, not when the dialog opens.
                        LocationInfo locationInfo = QuariVoApplication.me().createLBSInfo();
                        // position is the dialog's list index. MapChooserDialog and
                        // MapPackageUtils.openMap must agree on the order of the entries.
                        MapPackageUtils.openMap(activity,position,locationInfo,param.targetAddress);
                    }
                });
                chooser.show();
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
