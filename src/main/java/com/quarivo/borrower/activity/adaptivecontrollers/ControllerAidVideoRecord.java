/*
 * Records a video for the page and uploads it. receive stores the optional parameter and calls
 * requestPermission. Once camera, audio and storage permissions are held, displayRecordPage
 * creates the output mp4 file, remembers it in videoFile and starts VideoRecordActivity with its
 * path as EXTRA_OUTPUT. onActivityResult checks the file, shows a loading dialog and reads the
 * duration and a base64 thumbnail on a background thread. Back on the UI thread it closes the
 * dialog and hands the JSON to an anonymous ControllerAidVideoUpload whose send is routed here.
 * send delivers the final JSON under AID_004 to a HomeWebActivity's web views or to an
 * IHandleAudioVideoListener.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.BaseActivity;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.constants.ConstErrors;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dialogs.UploadLoadingDialog;
import com.quarivo.dtovue.ParamAidVideoRecord;
import com.quarivo.dtovue.ParamAidVideoUpload;
import com.quarivo.utils.video.VideoRecordActivity;
import com.quarivo.utils.video.VideoUtil;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 录制视频:VideoRecordActivity录到DCIM下的mp4文件,返回后取时长和缩略图(base64),
 * 按上传视频(ControllerAidVideoUpload)同样的方式上传,回传{type,duration,url,thumbnail,platform,serverPath,tag}。
 */
public class ControllerAidVideoRecord extends ControllerBase<ParamAidVideoRecord> {

    /**
     * Set before VideoRecordActivity starts, then read in onActivityResult.
     */
    File videoFile;

    public ControllerAidVideoRecord(Activity activity) {
        super(activity);
    }

    @Override
    public void receive(String key, String jsondata) {
        // A null jsondata keeps the parameter from an earlier call, whose type is echoed back.
        if (jsondata != null) {
            setParam(new Gson().fromJson(jsondata, ParamAidVideoRecord.class));
        }
        requestPermission();
    }

    /**
     * Public, so it can run outside receive; the stored parameter is then left as it is.
     */
    public void requestPermission() {
        // 录像需要相机、录音和文件读写权限
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // True only when all three permissions are granted; one missing permission leads to a
        // request naming all three.
        if (EasyPermissions.hasPermissions(activity, perms)) {
            displayRecordPage();
        } else {
            // 授权后从onPermissionsGranted开始录制
            EasyPermissions.requestPermissions(activity, "", BaseActivity.RC_PERMISSION_AID_RECORD, perms);
        }
    }

    private void displayRecordPage() {
        // 存储空间不足或没有SD卡时VideoUtil已经提示
        File file = VideoUtil.getOutputMP4MediaFile(activity);
        // A null file ends the flow without a reply to the page.
        if (file == null) {
            return;
        }
        // The result Intent is never read, so onActivityResult finds the recording only through
        // this field.
        videoFile = file;
        Intent intent = new Intent(activity, VideoRecordActivity.class);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoFile.getAbsolutePath());
        try {
            activity.startActivityForResult(intent, BaseActivity.RC_PERMISSION_AID_RECORD);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 取消录制或文件为空时不回传
        if (resultCode != Activity.RESULT_OK || videoFile == null
                || !videoFile.exists() || videoFile.length() == 0) {
            // Covers a cancelled recorder, a videoFile never set on this instance, and a missing
            // or zero-length file.
            return;
        }
        // Declared final so the worker thread and the posted Runnable can capture it.
        final String path = videoFile.getAbsolutePath();
        final ParamAidVideoUpload param = new ParamAidVideoUpload();
        param.url = path;
        // Null when no parameter was stored on this instance.
        param.type = getParam() == null ? null : getParam().type;
        param.platform = "0";
        // Fixed values: platform "0" and tag "2"; chosen photos in this package use tag "1".
        param.tag = "2";

        // Shown on the UI thread before the worker starts, and dismissed only from the Runnable
        // posted back at the end.
        final UploadLoadingDialog loadingDialog = new UploadLoadingDialog(activity);
        loadingDialog.setProgressTitle(ConstErrors.COMPRESS_MEDIA.getMsg());
        loadingDialog.show();

        // param is filled on this thread and read only after the post back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 视频时长,单位毫秒
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    // Duration is a millisecond string, e.g. "15320" for a 15.32 s clip; it stays
                    // null if the data source cannot be read.
                    param.duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        // Frees the retriever even when setDataSource or extractMetadata threw.
                        retriever.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // 缩略图压缩成base64,失败时页面显示默认图标
                Bitmap thumbnail = VideoUtil.createVideoThumbnail(path);
                if (thumbnail != null) {
                    param.thumbnail = VideoUtil.compressImageFile(thumbnail, 40, 320, 480);
                    // The bitmap is recycled right after encoding, since only the base64 string is
                    // kept.
                    thumbnail.recycle();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // 上传沿用上传视频的流程,结果从本控制器回传(AID_004)
                        new ControllerAidVideoUpload(activity) {
                            @Override
                            public void send(String jsonstr) {
                                ControllerAidVideoRecord.this.send(jsonstr);
                            }
                        }.receive(ConstVuePage.AID_012_VIDEO_UPLOAD, new Gson().toJson(param));
                    }
                });
            }
        }).start();
    }

    @Override
    public void send(final String jsondata) {
        // 回传到已经打开的web页面
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof HomeWebActivity) {
                    ConstVuePage.send(((HomeWebActivity) activity).webview, ConstVuePage.AID_004_VIDEO_RECORD, jsondata);
                    ConstVuePage.send(((HomeWebActivity) activity).webViewNative, ConstVuePage.AID_004_VIDEO_RECORD, jsondata);
                } else if (activity instanceof IHandleAudioVideoListener) {
                    ((IHandleAudioVideoListener) activity).onHandleVideoRecord(jsondata);
                }
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Called after the permission request from requestPermission is granted, and opens the
        // recorder that call could not open.
        displayRecordPage();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
