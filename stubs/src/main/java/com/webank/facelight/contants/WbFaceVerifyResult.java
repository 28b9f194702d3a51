// Stand-in for the WeBank cloud face-verification SDK result
// (com.webank.facelight.contants.WbFaceVerifyResult): a value holder. It is serialised with Gson by
// the app, so it holds plain values only.
package com.webank.facelight.contants;

public class WbFaceVerifyResult {

    private boolean isSuccess;

    private String sign;

    private String liveRate;

    private String similarity;

    private String userImageString;

    private WbFaceError error;

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getSign() {
        return sign;
    }

    public String getLiveRate() {
        return liveRate;
    }

    public String getSimilarity() {
        return similarity;
    }

    public String getUserImageString() {
        return userImageString;
    }

    public WbFaceError getError() {
        return error;
    }

    public void setError(WbFaceError error) {
        this.error = error;
    }
}
