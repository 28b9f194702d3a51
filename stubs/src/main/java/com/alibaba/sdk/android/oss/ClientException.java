// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss): a local failure
// (network or file error) of an upload.
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
