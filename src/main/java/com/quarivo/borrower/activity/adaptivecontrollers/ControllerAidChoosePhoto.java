/*
 * Lets the page pick a photo from the gallery. receive stores the optional parameter and starts
 * the system picker with RC_PERMISSION_AID_CHOOSE_PHOTO. onActivityResult copies the chosen
 * content Uri into a new temp file and builds a ParamAidCameraPhoto with the file path, the stored
 * type, platform "0" and tag "1". It passes this to an anonymous ControllerAidCameraPhoto whose
 * send is redirected here. send then delivers the JSON under AID_015 to both web views of a
 * HomeWebActivity, or to onHandleChoosePhoto of an IHandleAudioVideoListener.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.BaseActivity;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.network.FileManager;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidCameraPhoto;
import com.quarivo.dtovue.ParamAidChoosePhoto;
import com.quarivo.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 从相册选择照片。选中的照片复制到本地临时文件,再按拍照(ControllerAidCameraPhoto)同样的方式压缩、上传,
 * 回传{type,image,url,platform,serverPath,tag}。
 */
public class ControllerAidChoosePhoto extends ControllerBase<ParamAidChoosePhoto> {

    public ControllerAidChoosePhoto(Activity activity) {
        super(activity);
    }

    @Override
    public void receive(String command, String jsondata) {
        // A null jsondata keeps the parameter from an earlier call, whose type is echoed back.
        if (jsondata != null) {
            setParam(new Gson().fromJson(jsondata, ParamAidChoosePhoto.class));
        }
        // 相册读取不单独申请权限:文件读写权限在进入首页时已申请,且没有页面转发请求码9的授权结果
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            // If no app can handle ACTION_PICK, the exception is only logged and the page gets no
            // reply.
            activity.startActivityForResult(intent, BaseActivity.RC_PERMISSION_AID_CHOOSE_PHOTO);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 取消选择时不回传
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The millisecond timestamp in the name keeps repeated picks from overwriting each other's
        // copy.
        File photoFile = FileManager.newTempFile("wfimage", "choose_" + System.currentTimeMillis() + ".jpg");
        if (photoFile == null) {
            CommonUtils.toast("无法创建文件");
            return;
        }
        // 相册返回的是content类型的Uri,先复制成本地文件
        InputStream is = null;
        OutputStream os = null;
        try {
            is = activity.getContentResolver().openInputStream(data.getData());
            os = new FileOutputStream(photoFile);
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int l;
            while ((l = is.read(buffer)) >= 0) {
                os.write(buffer, 0, l);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            CommonUtils.toast("读取照片失败");
            // This return runs after the finally block has closed the streams, and no reply is
            // sent to the page.
            return;
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        ParamAidCameraPhoto param = new ParamAidCameraPhoto();
        param.url = photoFile.getAbsolutePath();
        // Null when receive never stored a parameter on this instance.
        param.type = getParam() == null ? null : getParam().type;
        // Fixed values: platform "0" and tag "1"; the video recorder in this package sends tag "2"
        // instead.
        param.platform = "0";
        param.tag = "1";

        // 压缩和上传沿用拍照的流程,结果从本控制器回传(AID_015)
        new ControllerAidCameraPhoto(activity) {
            @Override
            public void send(String jsondata) {
                ControllerAidChoosePhoto.this.send(jsondata);
            }
        }.uploadImage(param, photoFile);
    }

    @Override
    public void send(final String jsondata) {
        // 回传到已经打开的web页面
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof HomeWebActivity) {
                    // Both web views get the same JSON; only one branch runs, since
                    // HomeWebActivity is tested first.
                    ConstVuePage.send(((HomeWebActivity) activity).webview, ConstVuePage.AID_015_CHOOSE_PHOTO, jsondata);
                    ConstVuePage.send(((HomeWebActivity) activity).webViewNative, ConstVuePage.AID_015_CHOOSE_PHOTO, jsondata);
                } else if (activity instanceof IHandleAudioVideoListener) {
                    ((IHandleAudioVideoListener) activity).onHandleChoosePhoto(jsondata);
                }
            }
        });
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
