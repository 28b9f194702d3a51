/*
 * Uploads a recorded file with VideoFileUploadTask, retrying up to three attempts, and then posts
 * a case-record request that links a key to the case's assignId and journalId. doUploadAndRelation
 * installs an internal upload listener and calls doUpload. doUpload resets the attempt counter
 * and, on the UI thread, shows the progress dialog and starts doUploadInternal; each failed
 * attempt calls doUploadInternal again. When the attempts end, the listener dismisses the dialog
 * and calls doRelation with the returned file path, or with the marker F after failure.
 * doRelationNotnow skips the upload and sends the marker P; both paths report the server's answer
 * to the RecordRelationListener.
 */
package com.quarivo.borrower.activity.recordaudio.helpers;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.borrower.network.VideoFileUploadTask;
import com.quarivo.constants.ConstErrors;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dialogs.UploadLoadingDialog;
import com.quarivo.dto.entity.UserCaseRecordParam;
import com.quarivo.dto.entity.UserCaseRecordParamType;
import com.quarivo.dto.request.UserCaseRecordRequest;
import com.quarivo.dto.response.FileUploadResponse;
import com.quarivo.dto.response.body.FileUploadResponseBody;
import com.quarivo.dtovue.ParamAidRecordAudio;
import com.quarivo.utils.CommonUtils;

import java.io.File;

import okhttp3.Response;

import org.json.JSONObject;

public class RecordUploadHelper {

    /**
     * Used for the UI thread, for both dialogs, and for the isFinishing checks that drop network
     * callbacks once the screen is closing.
     */
    Activity activity;

    File file;
    String filePath;
    UserCaseRecordParamType caseRecordParamType;
    ParamAidRecordAudio paramAidRecordAudio;
    /**
     * Stays visible across all retry attempts; it is passed into each upload task and dismissed
     * only by the upload listener.
     */
    UploadLoadingDialog loadingDialog;

    RecordUploadListener uploadListener;
    RecordRelationListener recordRelationListener;

    /**
     * Sent as the record key in place of a file path: F when every upload attempt failed, P when
     * the user declines to upload now.
     */
    static final String UPLOAD_FAILURE_RELATION = "F";
    static final String UPLOAD_NOTNOW_RELATION = "P";

    public RecordUploadHelper(Activity activity,
                              File file,
                              UserCaseRecordParamType caseRecordParamType,
                              ParamAidRecordAudio paramAidRecordAudio) {

        this.activity = activity;
        this.file = file;
        this.caseRecordParamType = caseRecordParamType;
        this.paramAidRecordAudio = paramAidRecordAudio;

        // file must be non-null; getAbsolutePath would throw here otherwise.
        filePath = file.getAbsolutePath();

        loadingDialog = new UploadLoadingDialog(activity);
    }

    /**
     * Private: only doUploadAndRelation installs a listener, and it is also the only public path
     * that starts an upload.
     */
    private void setUploadListener(RecordUploadListener uploadListener){
        this.uploadListener = uploadListener;
    }

    public void setRecordRelationListener(RecordRelationListener recordRelationListener){
        this.recordRelationListener = recordRelationListener;
    }




    /**
     * Counts attempts in the current run; doUpload resets it and each doUploadInternal increments
     * it first, both on the UI thread.
     */
    private int tryTimes = 0;

    private void doUpload(){

        tryTimes=0;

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
        body.filePath = UPLOAD_NOTNOW_RELATION;
        // A missing journalId is sent as 0. assignId and journalId must be decimal integer
        // strings, since parseInt throws NumberFormatException before any dialog or request is
        // made.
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

        // A separate short-lived dialog covers only this request, independent of the upload
        // dialog.
        LoadingDialog xloadingDialog = new LoadingDialog(activity);
        xloadingDialog.show();

        OKHttpUtils.postUserCaseRecordRequest(CacheManager.me().buildBaseHeader(), caseRecordParam, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable final String responseJson) {

                // If the activity is gone the callback returns before dismissing the dialog or
                // calling the listener.
                if(activity == null || activity.isFinishing()){
                    return;
                }

                xloadingDialog.dismiss();

                // Stays false if the body fails to parse. Because getBoolean runs before
                // getString, a body with success true but no message still reports true, just
                // without a toast.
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

                // A transport failure reports false without a toast.
                if(recordRelationListener!=null){
                    recordRelationListener.onCompleted(false);
                }

            }
        });

    }

    /**
     * Same request as doRelationNotnow, but the key comes from the given body: the uploaded file
     * path, or F after a failed upload.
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

        // Both branches dismiss the upload dialog before relating, and a failed upload still sends
        // a record with key F, so the server receives a record either way.
        setUploadListener(new RecordUploadListener() {
            @Override
            public void onCompleted(boolean uploadSuccess, FileUploadResponseBody body) {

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

        // Counted before the task starts, so the first attempt is 1 and the check below stops
        // after the third.
        tryTimes++;

        VideoFileUploadTask task = new VideoFileUploadTask(loadingDialog, OKHttpUtils.getFileUploadUrl(), filePath, null,
                new VideoFileUploadTask.VideoFileUploadTaskCallback() {

                    @Override
                    public void onPostExecute(String responseStr) {

                        // A result that arrives after the activity closes is dropped: no retry and
                        // no listener call.
                        if(activity == null || activity.isFinishing()){
                            return;
                        }

                        boolean success = false;
                        FileUploadResponseBody fileUploadResponseBody = null;

                        // A null or empty response, a parse error or a false success flag all
                        // count as a failed attempt; only a true flag makes data the body passed
                        // on.
                        if(responseStr !=null && responseStr.length()>0){
                            try{
                                FileUploadResponse response = OKHttpUtils.newGson().fromJson(responseStr,FileUploadResponse.class);
                                if(response.success){
                                    success = true;
                                    fileUploadResponseBody = response.data;

                                    System.out.println("文件上传成功");

                                }
                            }catch (Exception e){
                                System.out.println("文件上传失败");
                            }

                        }


                        if(success){

                            if (uploadListener != null) {
                                uploadListener.onCompleted(success, fileUploadResponseBody);
                            }

                        }else {

                            // Trace: attempts 1 and 2 fail, toast their number and retry; attempt
                            // 3 toasts 3, then the failure message, and hands false with a null
                            // body to the listener.
                            CommonUtils.toast("正在为您上传,重试"+tryTimes);

                            if (tryTimes == 3) {
                                CommonUtils.toast(ConstErrors.ERECORDAUDIO_UPLOAD_FAILURE.getMsg());

                                if (uploadListener != null) {
                                    uploadListener.onCompleted(success, fileUploadResponseBody);
                                }

                            } else {

                                // The next attempt starts from this callback without resetting
                                // tryTimes.
                                doUploadInternal();
                            }
                        }

                    }

                });
        task.execute();

    }


}
