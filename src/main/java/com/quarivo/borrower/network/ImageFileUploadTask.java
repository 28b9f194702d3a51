/*
 * Image upload that reuses VideoFileUploadTask for all upload work and only wraps the image
 * callback in a video callback.
 */
package com.quarivo.borrower.network;

import com.quarivo.dialogs.UploadLoadingDialog;

/**
 * 图片上传，上传方式与 VideoFileUploadTask 相同（multipart/form-data，字段 file），只是回调类型不同
 */
public class ImageFileUploadTask extends VideoFileUploadTask {

    /**
     * 回调结果：上传接口返回内容；请求异常时为 null，非 200 时为空字符串
     */
    public interface ImageFileUploadTaskCallback {
        public void onPostExecute(String result);
    }

    public ImageFileUploadTask(UploadLoadingDialog loadingDialog, String serverUrl, String selectedFilePath, String fileContent, final ImageFileUploadTaskCallback callback) {
        // A null callback stays null instead of becoming a wrapper that would call onPostExecute
        // on null.
        super(loadingDialog, serverUrl, selectedFilePath, fileContent, callback == null ? null : new VideoFileUploadTaskCallback() {
            @Override
            public void onPostExecute(String result) {
                callback.onPostExecute(result);
            }
        });
    }
}
