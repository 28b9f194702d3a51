// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss): base of the results,
// filled from the HTTP answer.
package com.alibaba.sdk.android.oss.model;

public class OSSResult {

    private int statusCode;
    private String requestId;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * The server's x-oss-request-id header, or "" when it sent none.
     */
    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
