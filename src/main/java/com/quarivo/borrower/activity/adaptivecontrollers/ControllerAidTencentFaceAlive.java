/*
 * Starts liveness detection for the page. receive keeps the optional parameter and, on the UI
 * thread, opens TencentFaceEntryActivity for a result under RC_PERMISSION_AID_TENCENT_FACEALIVE.
 * When that activity returns, onActivityResult ignores the result code and data. It asks the page
 * to refresh by running a fresh ControllerAidResumePage with AID_017 and no payload. send is empty
 * because the reply goes through that other controller.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.BaseActivity;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.tencentocr.face.TencentFaceEntryActivity;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidTencentFaceAlive;

import java.util.List;

/**
 * JS请求:腾讯云人脸活体检测。
 * 检测页面自己把结果提交到服务器,返回后通知页面刷新(AID_017)。
 * HomeWebActivity每次都新建本类,onActivityResult也由新实例处理,所以这里不保存任何状态。
 */
public class ControllerAidTencentFaceAlive extends ControllerBase<ParamAidTencentFaceAlive> {

    public ControllerAidTencentFaceAlive(Activity activity) {
        super(activity);
    }

    @Override
    public void receive(String key, String rawjson) {
        if (rawjson != null) {
            setParam(new Gson().fromJson(rawjson, ParamAidTencentFaceAlive.class));
        }
        // Started on the UI thread because receive may be called from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, TencentFaceEntryActivity.class);
                activity.startActivityForResult(intent, BaseActivity.RC_PERMISSION_AID_TENCENT_FACEALIVE);
            }
        });
    }

    @Override
    public void send(String jsonstr) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 不论检测结果如何,都让页面刷新
        if (activity instanceof HomeWebActivity) {
            new ControllerAidResumePage(activity).receive(ConstVuePage.AID_017_RESUMEPAGE, null);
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
}
