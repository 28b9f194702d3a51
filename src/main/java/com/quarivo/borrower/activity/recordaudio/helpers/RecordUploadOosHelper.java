/*
 * Uploads a recorded file to object storage through AliyunOosUtil's resumable upload, keyed by an
 * id read for the file path when the helper is built. It then posts the same case-record request
 * that links a key to assignId and journalId. doUploadAndRelation installs an internal listener
 * and calls doUpload, which resets the attempt counter and, on the UI thread, shows the progress
 * dialog and runs doUploadInternal. Each attempt uploads on a new background thread; progress and
 * results are posted back to the UI thread, where failures retry up to three attempts. On success
 * the stored id becomes the record key, on final failure the marker F, and doRelationNotnow sends
 * P without uploading.
 */
package com.quarivo.borrower.activity.recordaudio.helpers;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstErrors;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dialogs.UploadLoadingDialog;
import com.quarivo.dto.entity.UserCaseRecordParam;
import com.quarivo.dto.entity.UserCaseRecordParamType;
import com.quarivo.dto.request.UserCaseRecordRequest;
import com.quarivo.dto.response.body.FileUploadResponseBody;
import com.quarivo.dtovue.ParamAidRecordAudio;
import com.quarivo.utils.AliyunOosUtil;
import com.quarivo.utils.CommonUtils;

import java.io.File;

import okhttp3.Response;

import org.json.JSONObject;

public class RecordUploadOosHelper {

    /**
     * Needed for runOnUiThread from the upload thread, for the dialogs, and for the isFinishing
     * checks in every callback.
     */
    Activity activity;

    File file;
    String filePath;
    UserCaseRecordParamType caseRecordParamType;
    ParamAidRecordAudio paramAidRecordAudio;
    /**
     * Progress dialog whose percentage the upload callbacks update; doUpload shows it and the
     * upload listener dismisses it.
     */
    UploadLoadingDialog loadingDialog;
    /**
     * Read once per helper for this file path and reused by every attempt, so each retry passes
     * the same id to the upload; on success it is also the key sent to the server.
     */
    private String uuid = null;

    RecordUploadListener uploadListener;
    RecordRelationListener recordRelationListener;

    /**
     * Keys sent in place of the upload id: F after three failed attempts, P when the user skips
     * uploading.
     */
    static final String UPLOAD_FAILURE_RELATION = "F";
    static final String UPLOAD_NOTNOW_RELATION = "P";

    public RecordUploadOosHelper(Activity activity,
                              File file,
                              UserCaseRecordParamType caseRecordParamType,
                              ParamAidRecordAudio paramAidRecordAudio) {

        this.activity = activity;
        this.file = file;
        this.caseRecordParamType = caseRecordParamType;
        this.paramAidRecordAudio = paramAidRecordAudio;

        // file must be non-null, or getAbsolutePath throws before the id is read.
        filePath = file.getAbsolutePath();
        uuid = AliyunOosUtil.readUUIDResumable(filePath);
        loadingDialog = new UploadLoadingDialog(activity);
    }

    /**
     * Private and set only by doUploadAndRelation, the sole public path that starts an upload.
     */
    private void setUploadListener(RecordUploadListener uploadListener){
        this.uploadListener = uploadListener;
    }


    public void setRecordRelationListener(RecordRelationListener recordRelationListener){
        this.recordRelationListener = recordRelationListener;
    }




    /**
     * Read and written only on the UI thread: doUpload's runnable and the failure runnable both
     * call doUploadInternal there, so the upload thread never touches it.
     */
    private int tryTimes = 0;

    private void doUpload(){

        tryTimes=0;

        // tryTimes is reset on the caller's thread before this runnable performs the first
        // increment.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();

                doUploadInternal();
            }
        });

    }


    //********************************************************************************
    //  to relation
    //********************************************************************************

    public void doRelationNotnow(){
        // 默认，暂不上传
        FileUploadResponseBody body = new FileUploadResponseBody();
        // Skipping the upload still sends a record, with key P.
        body.filePath = UPLOAD_NOTNOW_RELATION;
        String journalId = paramAidRecordAudio.journalId;
        if(journalId==null){
            journalId="0";
        }

        UserCaseRecordRequest caseRecordParam = new UserCaseRecordRequest();

        UserCaseRecordParam recordParam = new UserCaseRecordParam();
        // assignId must be a decimal integer string, and a null journalId becomes 0; otherwise
        // parseInt throws before the dialog or request is created.
        recordParam.assignId = Integer.parseInt(paramAidRecordAudio.assignId);
        recordParam.journalId = Integer.parseInt(journalId);
        recordParam.key = body.filePath;
        recordParam.type = caseRecordParamType.getType();

        caseRecordParam.userId = CacheManager.me().getUserId();
        caseRecordParam.recordParam = recordParam;

        LoadingDialog xloadingDialog = new LoadingDialog(activity);
        xloadingDialog.show();

        OKHttpUtils.postUserCaseRecordRequest(CacheManager.me().buildBaseHeader(), caseRecordParam, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable final String responseJson) {

                // When the screen is closing the result is dropped, which leaves the dialog
                // undismissed and the listener uncalled.
                if(activity == null || activity.isFinishing()){
                    return;
                }

                xloadingDialog.dismiss();

                // Remains false on any parse error. success is read before message, so a true flag
                // survives a missing message but skips the toast.
                boolean success = false;

                try{
                    JSONObject data = new JSONObject(responseJson);
                    success = data.getBoolean("success");
                    String msg = data.getString("message");

                    if(!success){
                        CommonUtils.toast(msg);
                    }else {
                        CommonUtils.toast(ConstErrors.ERECORDAUDIO_UPLOAD_SUCCESS.getMsg());
                    }
                }catch (Exception e){

                }

                if(recordRelationListener!=null){
                    recordRelationListener.onCompleted(success);
                }

            }

            @Override
            public void onFailure(@Nullable final Response response) {

                if(activity == null || activity.isFinishing()){
                    return;
                }

                xloadingDialog.dismiss();

                if(recordRelationListener!=null){
                    recordRelationListener.onCompleted(false);
                }

            }
        });

    }

    /**
     * The upload listener calls this for both outcomes: the key is the upload id after success, or
     * F after failure.
     */
    private void doRelation(FileUploadResponseBody body){

        String journalId = paramAidRecordAudio.journalId;
        if(journalId==null){
            journalId="0";
        }

        UserCaseRecordRequest caseRecordParam = new UserCaseRecordRequest();

        UserCaseRecordParam recordParam = new UserCaseRecordParam();
        recordParam.assignId = Integer.parseInt(paramAidRecordAudio.assignId);
        recordParam.journalId = Integer.parseInt(journalId);
        recordParam.key = body.filePath;
        recordParam.type = caseRecordParamType.getType();

        caseRecordParam.userId = CacheManager.me().getUserId();
        caseRecordParam.recordParam = recordParam;

        LoadingDialog xloadingDialog = new LoadingDialog(activity);
        xloadingDialog.show();

        OKHttpUtils.postUserCaseRecordRequest(CacheManager.me().buildBaseHeader(), caseRecordParam, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable final String responseJson) {

                if(activity == null || activity.isFinishing()){
                    return;
                }

                xloadingDialog.dismiss();

                boolean success = false;

                try{
                    JSONObject data = new JSONObject(responseJson);
                    success = data.getBoolean("success");
                    String msg = data.getString("message");

                    if(!success){
                        CommonUtils.toast(msg);
                    }else {
                        CommonUtils.toast(ConstErrors.ERECORDAUDIO_UPLOAD_SUCCESS.getMsg());
                    }
                }catch (Exception e){

                }

                if(recordRelationListener!=null){
                    recordRelationListener.onCompleted(success);
                }

            }

            @Override
            public void onFailure(@Nullable final Response response) {

                // A transport failure reports false with no toast.
                if(activity == null || activity.isFinishing()){
                    return;
                }

                xloadingDialog.dismiss();

                if(recordRelationListener!=null){
                    recordRelationListener.onCompleted(false);
                }

            }
        });

    }


    //********************************************************************************
    //  upload and relation
    //********************************************************************************
    public void doUploadAndRelation(){

        setUploadListener(new RecordUploadListener() {
            @Override
            public void onCompleted(boolean uploadSuccess, FileUploadResponseBody body) {

                // The progress dialog is dismissed in both branches before doRelation shows its
                // own dialog, and a failed upload still records key F.
                if(uploadSuccess){

                    loadingDialog.dismiss();
                    doRelation(body);
                }else {

                    loadingDialog.dismiss();

                    // 上传失败
                    FileUploadResponseBody newbody = new FileUploadResponseBody();
                    newbody.filePath = UPLOAD_FAILURE_RELATION;
                    doRelation(newbody);

                }

            }
        });

        doUpload();
    }





    private void doUploadInternal(){

        // Incremented on the UI thread before the thread starts, so attempts are numbered 1 to 3.
        tryTimes++;


        // A new thread per attempt keeps the upload call off the UI thread; the callbacks below
        // post their UI work back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliyunOosUtil.uploadFileWithProgressResumable(uuid, filePath, new OSSProgressCallback() {
                    @Override
                    public void onProgress(Object request, long currentSize, long totalSize) {

                        if(activity == null || activity.isFinishing()){
                            return;
                        }

                        // The percentage is bytes sent over the total in double arithmetic, e.g.
                        // 512 of 2048 gives 25; a 0 of 0 call yields NaN, which the int cast turns
                        // into 0.
                        final int percent = (int) ((currentSize * 1.0 / (totalSize * 1.0)) * 100);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (loadingDialog != null) {
                                    loadingDialog.setProgress(percent);
                                }
                            }
                        });
                    }
                }, new OSSCompletedCallback() {
                    @Override
                    public void onSuccess(OSSRequest request, OSSResult result) {

                        if(activity == null || activity.isFinishing()){
                            return;
                        }

                        // The key recorded by the server is the upload id itself, not a path
                        // returned by the upload.
                        final FileUploadResponseBody respBody = new FileUploadResponseBody();
                        respBody.filePath = uuid;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (uploadListener != null) {
                                    uploadListener.onCompleted(true, respBody);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {

                        if(activity == null || activity.isFinishing()){
                            return;
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Trace: after attempts 1 and 2 there is a retry toast with the
                                // count and a new attempt; after attempt 3 comes the failure toast
                                // and false with a null body, which the upload listener turns into
                                // key F.
                                if (tryTimes == 3) {
                                    CommonUtils.toast(ConstErrors.ERECORDAUDIO_UPLOAD_FAILURE.getMsg());

                                    if (uploadListener != null) {
                                        uploadListener.onCompleted(false, null);
                                    }
                                } else {

                                    CommonUtils.toast("正在为您上传,重试" + tryTimes);
                                    // This runs on the UI thread, so the next increment and new
                                    // thread start from here, and the same uuid is passed again.
                                    doUploadInternal();
                                }
                            }
                        });

                    }
                });
            }
        }).start();


    }


}
