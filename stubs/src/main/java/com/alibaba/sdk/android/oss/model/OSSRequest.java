// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss): base of the requests.
package com.alibaba.sdk.android.oss.model;

public class OSSRequest {
}
