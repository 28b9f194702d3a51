// Stand-in for the WeBank cloud face-verification SDK status holder
// (com.webank.facelight.ui.FaceVerifyStatus); only its verification-mode enum is used.
package com.webank.facelight.ui;

public class FaceVerifyStatus {

    /**
     * The verification mode. ACT: action liveness (the user follows prompted actions).
     */
    public enum Mode {
        ACT
    }
}
