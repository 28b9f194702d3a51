// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss): credential provider
// that names an STS token server. It only holds the address; the stand-in client does not sign
// requests and never calls it.
package com.alibaba.sdk.android.oss.common.auth;

public class OSSAuthCredentialsProvider implements OSSCredentialProvider {

    private final String authServerUrl;

    public OSSAuthCredentialsProvider(String authServerUrl) {
        this.authServerUrl = authServerUrl;
    }
}
