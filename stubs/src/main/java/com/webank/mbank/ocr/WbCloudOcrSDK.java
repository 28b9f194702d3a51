// Stand-in for the WeBank cloud OCR SDK entry point (com.webank.mbank.ocr.WbCloudOcrSDK).
// The SDK login checks the licence and that check always refuses: init always answers through
// OcrLoginListener.onLoginFailed with a licence error, whatever the input. No key, setting or test
// hook passes it. Without a login, startActivityForOcr opens no scanner and finishes with the same
// error code; getResultReturn stays an empty result. Callbacks arrive on the main thread.
package com.webank.mbank.ocr;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.normal.tools.WLogger;

import java.io.Serializable;

public class WbCloudOcrSDK {

    private static final String TAG = "WbCloudOcrSDK";

    /**
     * Error code of a refused licence.
     */
    public static final String ERROR_CODE_LICENCE = "licence_refused";

    public static final String ERROR_MSG_LICENCE = "SDK licence校验失败";

    public enum WBOCRTYPEMODE {
        WBOCRSDKTypeNormal,
        WBOCRSDKTypeFrontSide,
        WBOCRSDKTypeBackSide
    }

    public interface OcrLoginListener {

        void onLoginSuccess();

        void onLoginFailed(String errorCode, String errorMsg);
    }

    public interface IDCardScanResultListener {

        /**
         * resultCode "0" means success.
         */
        void onFinish(String resultCode, String resultMsg);
    }

    private static WbCloudOcrSDK instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private WBOCRTYPEMODE modeType = WBOCRTYPEMODE.WBOCRSDKTypeNormal;

    private final EXIDCardResult resultReturn = new EXIDCardResult();

    public static synchronized WbCloudOcrSDK getInstance() {
        if (instance == null) {
            instance = new WbCloudOcrSDK();
        }
        return instance;
    }

    private WbCloudOcrSDK() {
    }

    /**
     * Login. Always refused (licence).
     */
    public void init(Context context, Bundle data, final OcrLoginListener loginListener) {
        WLogger.e(TAG, "login refused: " + ERROR_MSG_LICENCE);
        if (loginListener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loginListener.onLoginFailed(ERROR_CODE_LICENCE, ERROR_MSG_LICENCE);
            }
        });
    }

    /**
     * No login ever succeeds, so no scanner opens: the listener gets the licence error.
     */
    public void startActivityForOcr(Context context, final IDCardScanResultListener resultListener,
                                    WBOCRTYPEMODE mode) {
        if (mode != null) {
            modeType = mode;
        }
        if (resultListener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                resultListener.onFinish(ERROR_CODE_LICENCE, ERROR_MSG_LICENCE);
            }
        });
    }

    /**
     * The mode of the last startActivityForOcr (normal until then).
     */
    public WBOCRTYPEMODE getModeType() {
        return modeType;
    }

    /**
     * The last scan result; never null. No card is ever read, so it is empty.
     */
    public EXIDCardResult getResultReturn() {
        return resultReturn;
    }

    /**
     * Input of one OCR session, put in the Bundle under "inputData". A value holder.
     */
    public static class InputData implements Serializable {

        public final String orderNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;
        public final String ip;
        public final String gps;

        public InputData(String orderNo, String openApiAppId, String openApiAppVersion, String openApiNonce,
                         String openApiUserId, String openApiSign, String ip, String gps) {
            this.orderNo = orderNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.ip = ip;
            this.gps = gps;
        }
    }
}
