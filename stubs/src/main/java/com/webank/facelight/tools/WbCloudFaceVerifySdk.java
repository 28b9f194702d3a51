// Stand-in for the WeBank cloud face-verification SDK entry point
// (com.webank.facelight.tools.WbCloudFaceVerifySdk).
// The SDK login checks the licence (keyLicence in the input data) and that check always refuses:
// initSdk and init always answer through onLoginFailed with a licence error, whatever the input.
// No key, setting or test hook passes it. Without a login, startWbFaceVeirifySdk opens no screen and
// finishes with a failed result carrying the same error. Callbacks arrive on the main thread.
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {

    private static final String TAG = "WbCloudFaceVerifySdk";

    /**
     * Error code of a refused licence.
     */
    public static final String ERROR_CODE_LICENCE = "licence_refused";

    public static final String ERROR_DESC_LICENCE = "SDK licence校验失败";

    private static WbCloudFaceVerifySdk instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized WbCloudFaceVerifySdk getInstance() {
        if (instance == null) {
            instance = new WbCloudFaceVerifySdk();
        }
        return instance;
    }

    private WbCloudFaceVerifySdk() {
    }

    /**
     * Login with a faceId. Always refused (licence).
     */
    public void initSdk(Context context, Bundle data, WbCloudFaceVeirfyLoginListner loginListener) {
        refuseLogin(loginListener);
    }

    /**
     * Login with name and id number. Always refused (licence).
     */
    public void init(Context context, Bundle data, WbCloudFaceVeirfyLoginListner loginListener) {
        refuseLogin(loginListener);
    }

    /**
     * No login ever succeeds, so no verification screen opens: the listener gets a failed result.
     */
    public void startWbFaceVeirifySdk(Context context, final WbCloudFaceVeirfyResultListener resultListener) {
        if (resultListener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WbFaceVerifyResult result = new WbFaceVerifyResult();
                result.setError(new WbFaceError(ERROR_CODE_LICENCE, ERROR_DESC_LICENCE));
                resultListener.onFinish(result);
            }
        });
    }

    private void refuseLogin(final WbCloudFaceVeirfyLoginListner loginListener) {
        Log.w(TAG, "login refused: " + ERROR_DESC_LICENCE);
        if (loginListener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loginListener.onLoginFailed(new WbFaceError(ERROR_CODE_LICENCE, ERROR_DESC_LICENCE));
            }
        });
    }

    /**
     * Input of one verification, put in the Bundle under "inputData". A value holder.
     */
    public static class InputData implements Serializable {

        public final String name;
        public final String idType;
        public final String idNo;
        public final String faceId;
        public final String agreementNo;
        public final String clientIp;
        public final String gps;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;
        public final FaceVerifyStatus.Mode verifyMode;
        public final String keyLicence;

        /**
         * Verification of a faceId that the server made.
         */
        public InputData(String faceId, String agreementNo, String clientIp, String gps, String openApiAppId,
                         String openApiAppVersion, String openApiNonce, String openApiUserId, String openApiSign,
                         FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this(null, null, null, faceId, agreementNo, clientIp, gps, openApiAppId, openApiAppVersion,
                    openApiNonce, openApiUserId, openApiSign, verifyMode, keyLicence);
        }

        /**
         * Verification against a name and an id number.
         */
        public InputData(String name, String idType, String idNo, String agreementNo, String clientIp, String gps,
                         String openApiAppId, String openApiAppVersion, String openApiNonce, String openApiUserId,
                         String openApiSign, FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this(name, idType, idNo, null, agreementNo, clientIp, gps, openApiAppId, openApiAppVersion,
                    openApiNonce, openApiUserId, openApiSign, verifyMode, keyLicence);
        }

        private InputData(String name, String idType, String idNo, String faceId, String agreementNo,
                          String clientIp, String gps, String openApiAppId, String openApiAppVersion,
                          String openApiNonce, String openApiUserId, String openApiSign,
                          FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.name = name;
            this.idType = idType;
            this.idNo = idNo;
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.clientIp = clientIp;
            this.gps = gps;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }
}
