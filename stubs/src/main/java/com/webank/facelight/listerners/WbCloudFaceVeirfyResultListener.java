// Stand-in for the WeBank cloud face-verification SDK result callback
// (com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener; the SDK's own spelling).
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceVerifyResult;

public interface WbCloudFaceVeirfyResultListener {

    void onFinish(WbFaceVerifyResult result);
}
