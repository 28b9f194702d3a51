/*
 * Runs on the UI thread after the location stamp step, closes the dialog and starts the upload,
 * unless the controller is finishing.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import java.io.File;

class UploadAfterLocationRunnable implements Runnable {

    LbsReportCallback callback;
    final File outDstFile;

    UploadAfterLocationRunnable(LbsReportCallback callback, File dest) {
        this.callback = callback;
        this.outDstFile = dest;
    }

    @Override
    public void run() {
        // 页面已关闭时不再处理
        if (callback.controller.isFinishing()) {
            return;
        }

        callback.loadingDialog.dismiss();

        // A null file means no stamped copy was made, so the original capture in photoFile is
        // uploaded.
        if (outDstFile == null) {
            // 没有生成定位图片时上传原图
            callback.controller.uploadImage(callback.param, callback.controller.photoFile);
        } else {
            callback.controller.uploadImage(callback.param, outDstFile);
        }
    }
}
