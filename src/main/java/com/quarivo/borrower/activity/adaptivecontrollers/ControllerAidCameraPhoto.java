/*
 * Takes a photo with the device camera for the web page and uploads it. receive stores the page's
 * parameters and, once camera and storage permissions are held, displayCameraPage launches the
 * camera app so that it writes into photoFile. onPermissionsGranted takes the same path after the
 * user grants them. onActivityResult builds result parameters from photoFile and hands them to
 * uploadImage. uploadImage compresses on a worker thread, writes the compressed data to a new
 * file, uploads that file from the UI thread and, after a successful reply, passes the parameters
 * with the server path to send. The static createBitmap and mixedBitmap build a text strip and lay
 * it over the bottom of a photo.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.google.gson.Gson;
import com.quarivo.BaseActivity;
import com.quarivo.QuariVoApplication;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.network.FileManager;
import com.quarivo.borrower.network.ImageFileUploadTask;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstErrors;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dialogs.UploadLoadingDialog;
import com.quarivo.dto.response.FileUploadResponse;
import com.quarivo.dto.response.body.FileUploadResponseBody;
import com.quarivo.dtovue.ParamAidCameraPhoto;
import com.quarivo.utils.CommonUtils;
import com.quarivo.utils.exif.ExifInterfaceHelper;
import com.quarivo.utils.locations.LocationService;
import com.quarivo.utils.video.VideoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 通过相机拍照获取照片
 */
public class ControllerAidCameraPhoto extends ControllerBase<ParamAidCameraPhoto> {

    private LocationService baiduLocationService;
    /**
     * Set by displayCameraPage before the camera starts, and read by onActivityResult,
     * LbsReportCallback and UploadAfterLocationRunnable, so it must still point at the file the
     * camera was told to write into.
     */
    File photoFile;

    public ControllerAidCameraPhoto(Activity activity) {
        super(activity);

        baiduLocationService = QuariVoApplication.me().locationService;
    }

    private void displayCameraPage() {
        // Free space is checked before any file is created; when there is too little, the page
        // gets only a toast and no result.
        if (FileManager.isSpaceNotEnough()) {
            CommonUtils.toast("存储空间不充足,请先保留足够的空间再来使用");
            return;
        }

        // Each launch gets a new file named by the current time in milliseconds plus .jpg, so
        // earlier captures are not overwritten; a null return means the file could not be made.
        File file = FileManager. newTempFile("wfimage",
                System.currentTimeMillis() + ".jpg");
        if (file == null) {
            CommonUtils.toast("无法创建文件");
            return;
        }
        photoFile = file;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 针对Android 7.0，需要通过FileProvider封装过的路径，提供给外部调用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The camera app needs write permission on the content Uri to store the picture;
            // getUriForFile throws IllegalArgumentException unless the authority string matches a
            // FileProvider declared for the app and the file lies under one of its configured
            // paths.
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(activity,
                    "com.rkxd.quarivo.fileProvider",
                    photoFile);
            //通过FileProvider创建一个content类型的Uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else { // 7.0以下直接使用文件Uri作为拍照输出位置
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        }
        // A failure to start the camera, such as no app handling ACTION_IMAGE_CAPTURE, is only
        // printed, and the page gets no reply.
        try {
            activity.startActivityForResult(intent, BaseActivity.RC_PERMISSION_AID_CAMERA_PHOTO);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void receive(String command, String jsondata) {
        Gson gson = new Gson();
        // A null jsondata keeps whatever parameters were set before, so the type read later in
        // onActivityResult may come from an earlier call.
        if (jsondata != null) {
            // 通过json对象转换成ParamObject对象
            setParam(gson.fromJson(jsondata, ParamAidCameraPhoto.class));
        }

        // 有拍照权限和文件操作权限的时候才调用相机
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With both permissions held the camera starts at once; otherwise the outcome arrives
        // later through onPermissionsGranted or onPermissionsDenied.
        if (EasyPermissions.hasPermissions(activity, perms)) {
            // 已经获得了拍照和文件读写权限
            displayCameraPage();
        } else {
            // 请求用户同意应用拍照和文件读写权限，首次会有系统弹窗提示，不成功则进入onPermissionsDenied回调
            EasyPermissions.requestPermissions(activity,
                    "",
                    BaseActivity.RC_PERMISSION_AID_CAMERA_PHOTO,
                    perms);
        }
    }

    @Override
    public void send(final String jsondata) {
        // 回传到已经打开的web页面
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pages hosted in HomeWebActivity get the JSON in both of its web views under
                // AID_003_CAMERA_PHOTO; any other activity gets it only if it implements
                // IHandleAudioVideoListener, and otherwise the JSON is dropped.
                if (activity != null && activity instanceof HomeWebActivity) {
                    ConstVuePage.send(((HomeWebActivity) activity).webview, ConstVuePage.AID_003_CAMERA_PHOTO, jsondata);
                    ConstVuePage.send(((HomeWebActivity) activity).webViewNative,
                            ConstVuePage.AID_003_CAMERA_PHOTO, jsondata);
                } else if (activity instanceof IHandleAudioVideoListener) {
                    ((IHandleAudioVideoListener) activity).onHandleCameraPhoto(jsondata);
                }
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Starts the camera for any requestCode and perms it receives, after the user grants what
        // receive asked for.
        displayCameraPage();
    }

    /**
     * Nothing is sent back on denial, so the page gets no reply.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    //定义生成文字背景图像的方法,方法需要两个参数,一个是字符串数组,一个是图像宽度
    public static Bitmap createBitmap(List<String> strs, int imgwidth) {
        // Returns a strip 200 pixels tall whose width is the larger of the widest text line and
        // imgwidth, plus 40. Any Throwable, including the get(-1) failure on an empty strs list,
        // is printed and yields null.
        try {
            //生成画笔,并进行有关参数配置
            Paint paint = new Paint();
            // White text, filled and stroked at width 2, so glyphs come out slightly heavier than
            // with fill alone; no background is painted onto the strip.
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setAntiAlias(true);

            paint.setDither(true);  //获取跟清晰的图像采样

            paint.setStrokeCap(Paint.Cap.ROUND);   //绘制图形的时候设定形状为圆形

            paint.setTextSize(40);  //设定字体大小为40像素

            paint.setStyle(Paint.Style.FILL_AND_STROKE);    //设定绘制方式为填充

            //先测算每行字符串全长,并找出最大长度
            List<Integer> strsLen = new ArrayList<>();

            for (String str : strs) {
                // measureText returns a float, and adding 1 before truncating keeps the width from
                // falling short: 299.4 becomes 300.
                strsLen.add((int) (paint.measureText(str)+1));
            }

            // Sorting ascending puts the widest line last, which is read next.
            Collections.sort(strsLen);

            // For imgwidth 400 and a widest line of 300, the width becomes 400 here and 440 after
            // the margin is added.
            int maxLen = strsLen.get(strsLen.size() - 1);

            //定义 图像宽度
            maxLen = imgwidth > maxLen ? imgwidth : maxLen;

            // 定义 图像左右边界宽度
            maxLen += 40;

            //生成空白图像
            Bitmap bmp = Bitmap.createBitmap(maxLen, 200, Bitmap.Config.RGB_565);

            //将空白图像载入画布
            Canvas canvas = new Canvas(bmp);

            //开始绘制
            int x = 10;
            // Lines are drawn 10 pixels from the left, with the first baseline at 70 and each next
            // one 50 lower, giving 70, 120 and 170 for three lines.
            int y = 50;
            int temp = y + 20;
            for (int i = 0; i < strs.size(); i++) {
                canvas.drawText(strs.get(i), x, temp, paint);
                temp += y;
            }
            return bmp;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    //定义方法,讲文字图像和原图mixed到一起
    public static Bitmap mixedBitmap(Bitmap strBmp, Bitmap bmp) {
        // Copies bmp into a new bitmap of the same size and config, then draws the text strip over
        // its bottom-left edge with alpha 150 of 255 so the photo shows through. Any Throwable,
        // such as running out of memory, is printed and yields null.
        try {
            //生成结果图像的画布
            Bitmap result = Bitmap.createBitmap(bmp.getWidth(),
                    bmp.getHeight(),
                    bmp.getConfig());
            Canvas canvas = new Canvas(result);

            // A strip wider than the photo is scaled by the same factor on both axes so it spans
            // the photo exactly: a 440 by 200 strip on a 400-wide photo scales by about 0.909 to
            // roughly 400 by 182.
            if (strBmp.getWidth() > bmp.getWidth()) {
                //获取 压缩比例
                float scal = (float) bmp.getWidth()
                        / strBmp.getWidth();
                //设定压缩矩阵
                Matrix matrix = new Matrix();
                matrix.postScale(scal, scal);

                strBmp = Bitmap.createBitmap(strBmp,
                        0,
                        0,
                        strBmp.getWidth(),
                        strBmp.getHeight(),
                        matrix,
                        true);
                //绘制实例
                Paint paint = new Paint();
                //设定其透明程度
                paint.setAlpha(150);

                //绘制实际图像
                canvas.drawBitmap(bmp, 0, 0, null);
                // The strip's top sits at the photo height minus the strip height, so its bottom
                // lines up with the photo's bottom.
                canvas.drawBitmap(strBmp,
                        0,
                        bmp.getHeight() - strBmp.getHeight(),
                        paint);
            } else {
                //获取缩放映射矩阵
                Matrix matrix = new Matrix();
                //获取缩放比例
                float widthScal = bmp.getWidth() / strBmp.getWidth();
                float heightScal = bmp.getHeight() / bmp.getHeight();
                //noinspection SuspiciousNameCombination
                matrix.setScale(widthScal,
                        //noinspection SuspiciousNameCombination
                        heightScal);

                //绘制实例
                Paint paint = new Paint();
                //设定其透明程度
                paint.setAlpha(150);

                //绘制实际图像
                canvas.drawBitmap(bmp, 0, 0, null);
                // Here the strip is no wider than the photo and is drawn at its own size, flush
                // with the left and bottom edges.
                canvas.drawBitmap(strBmp,
                        0,
                        bmp.getHeight() - strBmp.getHeight(),
                        paint);
            }


            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only a successful capture is handled; a cancelled camera leaves the page without a
        // reply, and photoFile must still hold the file set by displayCameraPage.
        if (resultCode == Activity.RESULT_OK) {
            final ParamAidCameraPhoto paramCameraPhoto = new ParamAidCameraPhoto();
            paramCameraPhoto.url = photoFile.getAbsolutePath();
            // type is copied from the parameters received from the page, or is null when none were
            // received.
            paramCameraPhoto.type = getParam() == null ? null : getParam().type;
            paramCameraPhoto.platform = "0";
            paramCameraPhoto.tag = "1";
            ExifInterfaceHelper.read(photoFile);

            // 拿到图片后，等待上传文件（需要在上传回调回传上传结果给jsondata）
            // 位置权限
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

            // The original capture in photoFile is what gets compressed and uploaded here.
            uploadImage(paramCameraPhoto, photoFile);
        }
    }

    /**
     * Must be called on the UI thread, since it creates and shows the dialog directly. The dialog
     * stays open across compression and upload and is dismissed on compression failure or in the
     * upload callback.
     */
    final void uploadImage(final ParamAidCameraPhoto param, final File file) {
        final UploadLoadingDialog loadingDialog = new UploadLoadingDialog(activity);

        loadingDialog.setProgressTitle(ConstErrors.COMPRESS_MEDIA.getMsg());
        loadingDialog.show();

        // Compression and file writing run on a new thread; every UI change from it goes through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 上传前先把大文件压缩
                final String compressPath = VideoUtil.compressImageFile(file.getAbsolutePath(),
                        40,
                        320,
                        480);

                // 用压缩结果更新参数值
                param.image = compressPath;

                // compressPath holds Base64 text, not a path: it is decoded below into the bytes
                // written to the new file, and a null or empty result leaves compressFile null.
                File compressFile = null;
                if (compressPath != null && compressPath.length() > 0) {
                    try {
                        // 生成图片文件
                        File fileDir = new File(Environment.getExternalStorageDirectory() + "/wfimage");
                        if (!fileDir.exists()) {
                            fileDir.mkdirs();
                        }
                        // Each upload writes a new save_cmpr_ file under wfimage on external
                        // storage, named by the current time in milliseconds.
                        File saveFile = new File(Environment.getExternalStorageDirectory() + "/wfimage/save_cmpr_" + new Date().getTime() + ".jpg");
                        if (!saveFile.exists()) {
                            saveFile.createNewFile();
                        }
                        // 把Base64字符串转为字节数组
                        byte[] buf = Base64.decode(compressPath, Base64.DEFAULT);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        baos.write(buf, 0, buf.length);
                        // 写入文件
                        FileOutputStream saveOut = new FileOutputStream(saveFile);
                        // The decoded bytes reach the file through the in-memory stream; any
                        // failure here is printed and leaves compressFile null.
                        baos.writeTo(saveOut);
                        saveOut.close();
                        baos.close();
                        compressFile = saveFile;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                // Without a compressed file the flow ends with a toast and a closed dialog, and
                // the page gets no reply.
                if (compressFile == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.toast("压缩失败");

                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                    return;
                }

                // 展示一下文件大小
                System.out.println("图片长度为"+compressPath.length());

                // 显示上传图片的提示
                final File uploadFile = compressFile;
                // The upload task is created and executed on the UI thread after the dialog
                // switches to the upload title.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.setProgressTitle(ConstErrors.UPLOAD_MEDIA.getMsg());
                        }

                        // 异步任务发送，异步任务封装错误报警
                        ImageFileUploadTask imageFileUploadTask = new ImageFileUploadTask(
                                loadingDialog,
                                OKHttpUtils.getFileUploadUrl(),
                                uploadFile.getAbsolutePath(),
                                compressPath,
                                new ImageFileUploadTask.ImageFileUploadTaskCallback() {
                                    @Override
                                    public void onPostExecute(String result) {
                                        // 必须判断activity不为空，否则在屏幕切换的时候会引起崩溃
                                        if (activity == null || activity.isFinishing()) {
                                            return;
                                        }

                                        loadingDialog.dismiss();

                                        // callback中处理回调
                                        boolean isSuccess = true;
                                        // isSuccess ends true only when the body is non-empty,
                                        // parses, and reports success; an empty body or a parse
                                        // exception makes it false.
                                        FileUploadResponse fileUploadResponse = null;
                                        try {
                                            if (result != null && result.length() > 0) {
                                                fileUploadResponse = OKHttpUtils.newGson().fromJson(result, FileUploadResponse.class);
                                                if (!fileUploadResponse.success) {
                                                    isSuccess = false;
                                                }
                                            } else {
                                                isSuccess = false;
                                            }
                                        } catch (Exception ex) {
                                            isSuccess = false;
                                            System.out.println("文件上传失败");
                                        }

                                        if (isSuccess) {
                                            try {
                                                // serverPath comes from data.filePath, then the
                                                // whole param, including url, image and serverPath,
                                                // is serialized and sent to the page. An exception
                                                // here, such as a reply without data, is only
                                                // printed and nothing is sent.
                                                FileUploadResponseBody fileUploadResponseBody = fileUploadResponse.data;
                                                // 更新文件路径为上传文件服务器上的路径
                                                param.serverPath = fileUploadResponseBody.filePath;
                                                // 用json传给页面
                                                send(new Gson().toJson(param));
                                                System.out.println("文件上传成功");
                                            } catch (Exception ex) {
                                                System.out.println("文件上传失败");
                                            }
                                        }

                                        // The toast depends only on isSuccess as set by the
                                        // parsing above.
                                        if (isSuccess) {
                                            CommonUtils.toast(ConstErrors.EIMAGE_UPLOAD_SUCCESS.getMsg());
                                        } else {
                                            CommonUtils.toast(ConstErrors.EIMAGE_UPLOAD_FAILURE.getMsg());
                                        }
                                    }
                                }
                        );
                        // 上传图片，等待callback回调
                        imageFileUploadTask.execute();
                    }
                });
            }
        }).start();
    }
}
