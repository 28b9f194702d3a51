// Stand-in for the WeBank cloud face-verification SDK login callback
// (com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner; the SDK's own spelling).
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceError;

public interface WbCloudFaceVeirfyLoginListner {

    void onLoginSuccess();

    void onLoginFailed(WbFaceError error);
}
