/*
 * Receives a location result, stamps the controller's captured photo with the place name and hands
 * the upload to the UI thread. onReport copies the location into a ParamAidLbs and calls
 * deleteLBSInfo on the application. payloadHandler then builds the stamped file on the reporting
 * thread and posts an UploadAfterLocationRunnable with it. The stamp lists province, city and,
 * when present, area, drawn by ControllerAidCameraPhoto.createBitmap and laid over the photo by
 * mixedBitmap. Any missing piece yields a null file, which makes the runnable upload the original
 * photo instead.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.graphics.Bitmap;

import com.quarivo.QuariVoApplication;
import com.quarivo.borrower.network.FileManager;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dtovue.ParamAidCameraPhoto;
import com.quarivo.dtovue.ParamAidLbs;
import com.quarivo.utils.locations.ILBSTaskResult;
import com.quarivo.utils.locations.LocationInfo;
import com.quarivo.utils.video.VideoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 定位结果回调
 */
class LbsReportCallback implements ILBSTaskResult {

    final ParamAidCameraPhoto param;
    /**
     * UploadAfterLocationRunnable dismisses this dialog before starting the upload.
     */
    LoadingDialog loadingDialog;
    final ControllerAidCameraPhoto controller;

    LbsReportCallback(ControllerAidCameraPhoto controller, LoadingDialog loadingDialog, ParamAidCameraPhoto param) {
        this.controller = controller;
        this.loadingDialog = loadingDialog;
        this.param = param;
    }

    @Override
    public void onReport(boolean isSuccess, LocationInfo info) {
        final ParamAidLbs paramLbs = new ParamAidLbs();
        // With info null every field stays null, so createLocationPhotoBitmap2File makes no stamp
        // and returns null.
        if (info != null) {
            paramLbs.latitude = info.getLatitude();
            paramLbs.lontitude = info.getLontitude();
            paramLbs.province = info.getProvince();
            paramLbs.city = info.getCity();
            paramLbs.area = info.getDistrict();
            paramLbs.street = info.getStreet();
            paramLbs.type = controller.getParam() == null ? null : controller.getParam().type;
        }

        // 停止定位服务
        QuariVoApplication.me().deleteLBSInfo();
        payloadHandler(paramLbs);
    }

    /**
     * 将回传结果处理后回调业务处理结果
     * @param paramLbs 定位结果
     */
    private void payloadHandler(final ParamAidLbs paramLbs) {
        // createLocationPhotoBitmap2File runs here, before posting, so decoding and JPEG writing
        // happen on whatever thread called onReport; only the upload step runs on the UI thread.
        controller.runOnUiThread(new UploadAfterLocationRunnable(this, createLocationPhotoBitmap2File(paramLbs)));
    }

    /**
     * Returns the stamped JPEG, or null when province or city is empty, when any bitmap step
     * returns null or throws, or when compress fails.
     */
    private File createLocationPhotoBitmap2File(ParamAidLbs paramLbs) {
        File outDstFile = null;

        // 生成定位对象
        if (paramLbs.province != null && paramLbs.province.length() > 0 &&
                paramLbs.city != null && paramLbs.city.length() > 0) {
            ArrayList<String> property = new ArrayList<>();
            property.add(paramLbs.province);
            property.add(paramLbs.city);
            if (paramLbs.area != null && paramLbs.area.length() > 0) {
                property.add(paramLbs.area);
            }

            // 定位图片
            try {
                // The photo is read from controller.photoFile, so that field must still hold the
                // capture; the text strip is made at least as wide as the decoded bitmap.
                Bitmap bitmap = VideoUtil.getSmallBitmap(controller.photoFile.getAbsolutePath(),
                        400,
                        800);
                Bitmap textBitmap = null;
                Bitmap mixedbmp = null;

                if (bitmap != null) {
                    textBitmap = ControllerAidCameraPhoto.createBitmap(property, bitmap.getWidth());
                }
                if (textBitmap != null) {
                    mixedbmp = ControllerAidCameraPhoto.mixedBitmap(textBitmap, bitmap);
                }

                if (mixedbmp != null) {
                    // createBitmap 生成图片，然后创建临时文件提供上传
                    File fileNew = FileManager.newTempFile("wfimage",
                            System.currentTimeMillis() + ".jpg");


                    if (fileNew != null) {
                        try {
                            fileNew.createNewFile();
                            FileOutputStream mixedOut = new FileOutputStream(fileNew);
                            // Written at JPEG quality 100; outDstFile is set only when compress
                            // reports success, so a failed write keeps it null.
                            if (mixedbmp.compress(Bitmap.CompressFormat.JPEG, 100, mixedOut)) {
                                outDstFile = fileNew;
                            }
                            mixedOut.close();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return outDstFile;
    }
}
