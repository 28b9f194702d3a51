// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss): upload progress
// callback (bytes sent so far, total bytes).
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<T> {

    void onProgress(T request, long currentSize, long totalSize);
}
