// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss): result of a resumable
// upload.
package com.alibaba.sdk.android.oss.model;

public class ResumableUploadResult extends OSSResult {

    private String eTag;

    /**
     * The server's ETag header, or "" when it sent none.
     */
    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }
}
