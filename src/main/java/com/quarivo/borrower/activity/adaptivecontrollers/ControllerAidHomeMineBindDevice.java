/*
 * Ignores the incoming message and, on a HomeWebActivity, replaces the device fragment with
 * DeviceBindResultFragment. It hands that fragment an IntentDeviceOperation marked with from =
 * FROM_MINE. send and the callbacks are empty.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.fragment.devicebind.EnumDeviceFragmentTag;
import com.quarivo.dto.entity.IntentDeviceOperation;
import com.quarivo.dtovue.ParamAidHomeMineBindDevice;

import java.util.List;

public class ControllerAidHomeMineBindDevice extends ControllerBase<ParamAidHomeMineBindDevice>{

    public ControllerAidHomeMineBindDevice(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void receive(String type, String data) {
        // Neither type nor data is read, so every message routed to this controller leads to the
        // same fragment switch.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(activity != null && activity instanceof HomeWebActivity){
                    // A new operation object is built on each call and only from is set, so its
                    // other fields keep their defaults. ControllerAidFeedbackEditorNavback instead
                    // builds this object from JSON extras.
                    IntentDeviceOperation ido = new IntentDeviceOperation();
                    ido.from = IntentDeviceOperation.FROM_MINE;
                    HomeWebActivity.replaceDeviceFragment(activity, EnumDeviceFragmentTag.DeviceBindResultFragment, ido);
                }
            }
        });
    }

    @Override
    public void send(String data) {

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
