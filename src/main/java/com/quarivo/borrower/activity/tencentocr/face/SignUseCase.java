/*
 * Requests the face-verification sign and delivers the outcome through AppHandler. execute builds
 * a SignParam from its arguments and posts it with the user id and token from CacheManager as
 * headers. The callback turns the outcome into exactly one AppHandler call: an error for a
 * transport failure, for success false, or for a missing sign, and a success call otherwise.
 * Because AppHandler moves the result to the main thread, the thread these callbacks run on does
 * not matter.
 */
package com.quarivo.borrower.activity.tencentocr.face;

import android.text.TextUtils;

import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.borrower.network.URLConstant;
import com.webank.mbank.wehttp.WeOkHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

/**
 * 向服务端请求人脸核身的签名(sign)，同时拿到nonce、appId、licence以及当前用户的姓名和身份证号，
 * 结果通过AppHandler交给TencentFaceEntryActivity。
 * appId和nonce可以为空(首次请求时activity还没有这两个值)，由服务端给出。
 */
public class SignUseCase {

    private static final String TAG = "SignUseCase";

    private AppHandler appHandler;

    /**
     * One client per instance; the timeouts are set once in the constructor, before any execute
     * call can use it.
     */
    private WeOkHttp myOkHttp = new WeOkHttp();

    public SignUseCase(AppHandler appHandler) {
        this.appHandler = appHandler;
        myOkHttp.config()
                .timeout(20L, 20L, 20L);
    }

    /**
     * mode is not sent back by the server; the value given here is handed unchanged to
     * sendSignSuccess.
     */
    public void execute(final String mode, final String appId, String userId, final String nonce) {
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
                        // Example: httpCode 500 is reported as 500; when httpCode is 0 the
                        // library's errCode is reported instead.
                        appHandler.sendSignError(httpCode != 0 ? httpCode : errCode, errTip);
                    }

                    @Override
                    public void onSuccess(WeReq request, SignResponse response) {
                        if (!response.success) {
                            // A null server message reaches the activity as "[-100],null" because
                            // AppHandler concatenates it.
                            appHandler.sendSignError(AppHandler.ERROR_DATA, response.message);
                            return;
                        }
                        // TextUtils.isEmpty treats null and "" the same, so either value stops
                        // here with the fixed message.
                        SignData data = response.data;
                        if (data == null || TextUtils.isEmpty(data.sign)) {
                            appHandler.sendSignError(AppHandler.ERROR_DATA, "sign为空");
                            return;
                        }
                        // 服务端没有给出的nonce、appId沿用请求时的值
                        appHandler.sendSignSuccess(mode, data.sign,
                                data.nonce != null ? data.nonce : nonce,
                                data.idNo, data.name,
                                data.appId != null ? data.appId : appId,
                                data.keyLicence);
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
     * 服务端返回 {success, message, data}
     */
    static class SignResponse {
        boolean success;
        String message;
        SignData data;
    }

    /**
     * Unlike nonce and appId, the fields name, idNo and keyLicence have no fallback, so a missing
     * value goes to the activity as null.
     */
    static class SignData {
        String sign;
        String nonce;
        String appId;
        String keyLicence;
        String name;
        String idNo;
    }
}
