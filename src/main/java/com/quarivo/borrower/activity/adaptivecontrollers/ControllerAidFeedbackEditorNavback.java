/*
 * Parses a navigation request from the web page and, on a HomeWebActivity, swaps in one of two
 * device fragments named by the request's to field. Any extras are passed to that fragment as an
 * IntentDeviceOperation. Parsing and setParam happen on the calling thread, while the fragment
 * change is posted through runOnUiThread.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.fragment.devicebind.EnumDeviceFragmentTag;
import com.quarivo.dto.entity.IntentDeviceOperation;
import com.quarivo.dtovue.ParamAidFeedbackEditor;

import java.util.List;

public class ControllerAidFeedbackEditorNavback extends ControllerBase<ParamAidFeedbackEditor> {

    public ControllerAidFeedbackEditorNavback(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void receive(String type, final String data) {
        // This parse runs before the Runnable, so malformed JSON throws JsonSyntaxException to the
        // caller of receive. Null data gives a null o, and nothing happens.
        final ParamAidFeedbackEditor o = new Gson().fromJson(data,ParamAidFeedbackEditor.class);
        setParam(o);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(o != null && activity != null && activity instanceof HomeWebActivity){

                    String extras = o.extras;
                    // Only the exact strings DeviceBindFragment and DeviceBindResultFragment
                    // switch fragments; any other value, including null, does nothing. For
                    // example, to = "DeviceBindResultFragment" with extras = null calls
                    // replaceDeviceFragment with a null operation.
                    if("DeviceBindFragment".equals(o.to)){
                        IntentDeviceOperation ido = null;
                        if(extras != null){
                             // extras is itself a JSON string nested inside the message, so it is
                             // parsed a second time, here into IntentDeviceOperation.
                             ido = new Gson().fromJson(extras,IntentDeviceOperation.class);
                        }
                        HomeWebActivity.replaceDeviceFragment(activity, EnumDeviceFragmentTag.DeviceBindFragment, ido);
                    }else
                    if("DeviceBindResultFragment".equals(o.to)){
                        IntentDeviceOperation ido = null;
                        if(extras != null){
                            ido = new Gson().fromJson(extras,IntentDeviceOperation.class);
                        }
                        HomeWebActivity.replaceDeviceFragment(activity, EnumDeviceFragmentTag.DeviceBindResultFragment, ido);
                    }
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
