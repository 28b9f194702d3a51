/*
 * Handles a web page's request to upload an MP4 file and reports the result back to the page.
 * receive parses the JSON arguments into the stored param and copies them into a new outgoing
 * param. On the UI thread it then shows an upload dialog and starts a VideoFileUploadTask for
 * param.url. When the server answers with success, the returned file path goes into the outgoing
 * param and send delivers it as JSON to both web views of a HomeWebActivity. A toast reports
 * success or failure either way, and the permission and activity-result callbacks do nothing here.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.borrower.network.VideoFileUploadTask;
import com.quarivo.constants.ConstErrors;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dialogs.UploadLoadingDialog;
import com.quarivo.dto.response.FileUploadResponse;
import com.quarivo.dto.response.body.FileUploadResponseBody;
import com.quarivo.dtovue.ParamAidVideoUpload;
import com.quarivo.utils.CommonUtils;

import java.util.List;

/**
 * JS请求:系统上传Mp4媒体文件
 * JS拦截
 * native回调
 */
public class ControllerAidVideoUpload extends ControllerBase<ParamAidVideoUpload> {

    public ControllerAidVideoUpload(Activity _this) {
        super(_this);
    }

    @Override
    public void receive(String key, String js_params) {
        Gson gson = new Gson();
        // A null js_params keeps whatever param was set before, so an earlier request's arguments
        // are reused; with none stored, the method returns below.
        if (js_params != null)
            setParam(gson.fromJson(js_params, ParamAidVideoUpload.class));

        final ParamAidVideoUpload param = getParam();
        if (param == null)
            return;

        System.out.println("系统上传Mp4媒体文件");

        // The reply is a copy, so the upload result does not change the received param; only
        // serverPath is later replaced, and tag is always set to "2".
        final ParamAidVideoUpload outParam = new ParamAidVideoUpload();
        outParam.duration = param.duration;
        outParam.platform = param.platform;
        outParam.thumbnail = param.thumbnail;
        outParam.type = param.type;
        outParam.url = param.url;
        outParam.serverPath = param.serverPath;
        outParam.tag = "2";

        // The dialog must be created on the UI thread; if the activity is already null or
        // finishing, runOnUiThread drops this and nothing is uploaded.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //上传Loading
                final UploadLoadingDialog vDialog = new UploadLoadingDialog(activity);
                vDialog.show();

                new VideoFileUploadTask(vDialog, OKHttpUtils.getFileUploadUrl(), param.url, null, new VideoFileUploadTask.VideoFileUploadTaskCallback() {
                    @Override
                    public void onPostExecute(String resultJson) {
                        // A result that arrives after the activity closed is ignored: no dismiss,
                        // no send and no toast.
                        if (activity == null || activity.isFinishing())
                            return;

                        vDialog.dismiss();

                        boolean uploadResult = false;
                        // Any exception here, such as malformed JSON or a missing data body,
                        // leaves uploadResult false, so the failure toast is shown; a success flag
                        // of false does the same without an exception.
                        try {
                            if (resultJson != null && resultJson.length() > 0) {
                                FileUploadResponse resData = OKHttpUtils.newGson().fromJson(resultJson, FileUploadResponse.class);
                                if (resData.success) {
                                    FileUploadResponseBody resBody = resData.data;
                                    outParam.serverPath = resBody.filePath;
                                    send(new Gson().toJson(outParam));
                                    uploadResult = true;
                                    System.out.println("文件上传成功");
                                }
                            }
                        } catch (Exception e) {
                            System.out.println("文件上传失败");
                        }

                        if (uploadResult)
                            CommonUtils.toast(ConstErrors.EVIDEO_UPLOAD_SUCCESS.getMsg());
                        else
                            CommonUtils.toast(ConstErrors.EVIDEO_UPLOAD_FAILURE.getMsg());
                    }
                }).execute();


            }
        });
    }

    /**
     * Posts to the UI thread and delivers only when the activity is a HomeWebActivity; the same
     * JSON goes to webview and webViewNative under the AID_012_VIDEO_UPLOAD key, and any other
     * activity drops it.
     */
    @Override
    public void send(final String jsonstr) {
        // 回传到已经打开的web页面
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof HomeWebActivity) {
                    ConstVuePage.send(((HomeWebActivity) activity).webview, ConstVuePage.AID_012_VIDEO_UPLOAD, jsonstr);
                    ConstVuePage.send(((HomeWebActivity) activity).webViewNative, ConstVuePage.AID_012_VIDEO_UPLOAD, jsonstr);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    public void requestPermission() {
    }
}
