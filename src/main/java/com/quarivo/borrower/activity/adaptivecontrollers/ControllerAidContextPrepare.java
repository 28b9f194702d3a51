/*
 * Asks the page whether it is ready. receive forwards the raw parameter, or "{}" when it is null,
 * to send, which posts it to the UI thread and pushes it under AID_026 to both web views of a
 * HomeWebActivity. No JSON parsing happens, so whatever text the caller passed is sent unchanged.
 * The result and permission callbacks are empty because this exchange needs neither.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidContextPrepare;

import java.util.List;

/**
 * 询问页面是否就绪:把参数原样发给页面,页面就绪后会回传AID_026,由HomeWebActivity置位isContextPrepared。
 * receive会在工作线程中被反复调用,这里不做任何界面操作,只把发送投递到UI线程。
 */
public class ControllerAidContextPrepare extends ControllerBase<ParamAidContextPrepare> {

    public ControllerAidContextPrepare(Activity activity) {
        super(activity);
    }

    @Override
    public void receive(String key, String js_params) {
        // A null parameter becomes an empty JSON object, so the page always receives valid JSON.
        send(js_params == null ? "{}" : js_params);
    }

    @Override
    public void send(final String jsonstr) {
        // Posting keeps the WebView calls on the UI thread even when receive runs on a worker
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof HomeWebActivity) {
                    ConstVuePage.send(((HomeWebActivity) activity).webview, ConstVuePage.AID_026_CONTEXT_PREPARE, jsonstr);
                    ConstVuePage.send(((HomeWebActivity) activity).webViewNative, ConstVuePage.AID_026_CONTEXT_PREPARE, jsonstr);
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
