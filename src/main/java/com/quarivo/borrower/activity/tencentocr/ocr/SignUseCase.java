/*
 * Requests the OCR sign and passes the outcome to this package's AppHandler. execute posts the
 * caller's mode, appId, userId and nonce as JSON, with the user id and token from CacheManager as
 * headers. Each reply becomes exactly one AppHandler call. A transport failure, success false, or
 * an empty sign gives an error. Otherwise the original mode and the returned sign are sent on, and
 * no other value in data is used.
 */
package com.quarivo.borrower.activity.tencentocr.ocr;

import android.text.TextUtils;

import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.borrower.network.URLConstant;
import com.webank.mbank.wehttp.WeOkHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

/**
 * 向服务端请求ocr的签名(sign)，签名用到的appId、userId、nonce由调用方给出，
 * 结果通过AppHandler交给TencentOcrEntryActivity
 */
public class SignUseCase {

    private static final String TAG = "SignUseCase";

    private AppHandler appHandler;

    /**
     * Per-instance client, configured once in the constructor before any request.
     */
    private WeOkHttp myOkHttp = new WeOkHttp();

    public SignUseCase(AppHandler appHandler) {
        this.appHandler = appHandler;
        myOkHttp.config()
                .timeout(20L, 20L, 20L);
    }

    /**
     * appId, userId and nonce only go into the request body; of the arguments, only mode reaches
     * sendSignSuccess.
     */
    public void execute(final String mode, String appId, String userId, String nonce) {
        SignParam param = new SignParam();
        param.mode = mode;
        param.appId = appId;
        param.userId = userId;
        param.nonce = nonce;

        myOkHttp.post(URLConstant.url(URLConstant.OCR_TENCENT_SIGN))
                .header(OKHttpUtils.HEADER_USERID, CacheManager.me().getUserId())
                .header(OKHttpUtils.HEADER_TOKEN, CacheManager.me().getToken())
                .bodyJson(param)
                .execute(SignResponse.class, new WeReq.WeCallback<SignResponse>() {
                    @Override
                    public void onStart(WeReq request) {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailed(WeReq request, int httpCode, int errCode, String errTip, IOException e) {
                        WLogger.e(TAG, "sign请求失败:httpCode=" + httpCode + ",code=" + errCode + ",message=" + errTip);
                        // The HTTP status wins when it is non-zero; otherwise the library's
                        // errCode is reported, e.g. 0 and -1 give -1.
                        appHandler.sendSignError(httpCode != 0 ? httpCode : errCode, errTip);
                    }

                    @Override
                    public void onSuccess(WeReq request, SignResponse response) {
                        if (!response.success) {
                            appHandler.sendSignError(AppHandler.ERROR_DATA, response.message);
                            return;
                        }
                        // A missing data object and a null or empty sign all end in the same error
                        // with the fixed text.
                        if (response.data == null || TextUtils.isEmpty(response.data.sign)) {
                            appHandler.sendSignError(AppHandler.ERROR_DATA, "sign为空");
                            return;
                        }
                        appHandler.sendSignSuccess(mode, response.data.sign);
                    }
                });
    }

    /**
     * 请求参数
     */
    static class SignParam {
        String mode;
        String appId;
        String userId;
        String nonce;
    }

    /**
     * 服务端返回 {success, message, data:{sign}}
     */
    static class SignResponse {
        boolean success;
        String message;
        SignData data;
    }

    /**
     * Only sign is declared, so nothing else in data can be read from the reply.
     */
    static class SignData {
        String sign;
    }
}
