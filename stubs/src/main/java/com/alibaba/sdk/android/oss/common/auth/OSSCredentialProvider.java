// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss): the credential
// provider type taken by OSSClient.
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
