// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss): the client interface,
// with the upload calls this project makes.
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

public interface OSS {

    /**
     * Uploads on the calling thread.
     */
    PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException;

    /**
     * Uploads on a background thread and reports once through the callback.
     */
    void asyncPutObject(PutObjectRequest request,
                        OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback);

    /**
     * Uploads the whole file on a background thread and reports once through the callback.
     */
    void asyncResumableUpload(ResumableUploadRequest request,
                              OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> completedCallback);
}
