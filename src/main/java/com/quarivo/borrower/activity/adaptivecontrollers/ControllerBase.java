/*
 * Base for controllers that take calls from the web page and answer it: receive handles an
 * incoming call and send returns a JSON result, while the activity and the typed param are shared
 * with subclasses.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;

import com.quarivo.dtovue.VuePageParam;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * JS与Native(Java)端的功能交互接口
 * 使用法则:send/receive
 */
public abstract class ControllerBase<T extends VuePageParam> implements EasyPermissions.PermissionCallbacks {

    protected Activity activity;
    private T param;

    public ControllerBase(Activity _this) {
        this.activity = _this;
    }

    public boolean isFinishing() {
        return activity == null || activity.isFinishing();
    }

    /**
     * The action is dropped silently when the activity is null or finishing, so it may never run.
     */
    public void runOnUiThread(Runnable action) {
        if (isFinishing())
            return;
        activity.runOnUiThread(action);
    }

    public void setParam(T param) {
        this.param = param;
    }

    public T getParam() {
        return param;
    }

    public abstract void receive(String key, String js_params);

    public abstract void send(String jsonstr);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
