/*
 * Sends JSON POST requests to the server. Each endpoint method resolves its path with
 * URLConstant.url and delegates to postJsonRequest. That method serializes the request with Gson,
 * adds the authentication headers and enqueues the call on one shared OkHttpClient. The response
 * body is read on OkHttp's background thread, and the outcome is posted to the main thread through
 * one shared Handler. client and mainHandler are static, are created on first use under the class
 * lock, and live for the whole process.
 */
package com.quarivo.borrower.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.request.CasePayReceiptQueryRequest;
import com.quarivo.dto.request.CaseQrcodeDetectRequest;
import com.quarivo.dto.request.CaseQrcodeResultRequest;
import com.quarivo.dto.request.CasekefuInfoRequest;
import com.quarivo.dto.request.HomeBeforeLoginRequest;
import com.quarivo.dto.request.LogAppRequest;
import com.quarivo.dto.request.LoginRequest;
import com.quarivo.dto.request.OcrIdCardRequest;
import com.quarivo.dto.request.OcrIdCardSaveRequest;
import com.quarivo.dto.request.OcrLiveFaceRequest;
import com.quarivo.dto.request.QrcodeISPRequest;
import com.quarivo.dto.request.QrcodePCLoginRequest;
import com.quarivo.dto.request.RegisterRequest;
import com.quarivo.dto.request.ResetPwdRequest;
import com.quarivo.dto.request.SendSmsRequest;
import com.quarivo.dto.request.UpgradeCheckRequest;
import com.quarivo.dto.request.UserCaseRecordRequest;
import com.quarivo.dto.request.VisitReportCommitRequest;
import com.quarivo.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 服务端接口请求。所有请求都以 JSON 请求体 POST 发送（get* 接口也一样），
 * 认证信息放在请求头里；结果回调到主线程。
 */
public class OKHttpUtils {

    /**
     * Content type of every request body this class sends.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * 请求头名称，与 VideoFileUploadTask 保持一致
     */
    public static final String HEADER_USERID = "X-Authentication-UserId";
    /**
     * These header names are also used by the sign use cases to add the same credentials to
     * WeOkHttp requests.
     */
    public static final String HEADER_TOKEN = "X-Authentication-Token";
    /**
     * Sent only when the header carries a non-empty sign.
     */
    private static final String HEADER_SIGN = "X-Authentication-Sign";

    private static OkHttpClient client;
    private static Handler mainHandler;

    public static Gson newGson() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }

    /**
     * 解析响应文本；空文本、"null" 或不是合法 JSON 时返回 null
     */
    public static <T> T fromJson(String json, Class<T> type) {
        // A new Gson per call; only JsonParseException is caught, so other runtime exceptions
        // still reach the caller.
        try {
            return newGson().fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtil.println("响应解析失败," + e.getMessage());
            return null;
        }
    }

    /**
     * 文件上传地址（multipart/form-data，见 VideoFileUploadTask）
     */
    public static String getFileUploadUrl() {
        // Only builds the address; no request is made here.
        return URLConstant.url(URLConstant.FILE_UPLOAD);
    }

    //埋点日志
    public static void postAppLogRequest(BaseHeader header, LogAppRequest request, IOkHttpResult result) {
        postJsonRequest(URLConstant.url(URLConstant.APP_LOG), header, request, result);
    }

    //登录前首页配置
    public static void getHomeBeforeLoginInfoRequest(BaseHeader header, HomeBeforeLoginRequest request, IOkHttpResult result) {
        // Named get but sent as POST like every other method; only the URL path differs.
        postJsonRequest(URLConstant.url(URLConstant.HOME_BEFORE_LOGIN), header, request, result);
    }

    //升级检查
    public static void getUpgradeCheckRequest(BaseHeader header, UpgradeCheckRequest request, IOkHttpResult result) {
        postJsonRequest(URLConstant.url(URLConstant.UPGRADE_CHECK), header, request, result);
    }

    //短信验证码
    public static void postSendSmsRequest(BaseHeader header, SendSmsRequest request, IOkHttpResult result) {
        postJsonRequest(URLConstant.url(URLConstant.SEND_SMS), header, request, result);
    }

    //登录
    public static void postLoginRequest(BaseHeader header, LoginRequest request, IOkHttpResult result) {
        postJsonRequest(URLConstant.url(URLConstant.LOGIN), header, request, result);
    }

    //注册
    public static void postRegisterRequest(BaseHeader header, RegisterRequest request, IOkHttpResult result) {
        postJsonRequest(URLConstant.url(URLConstant.REGISTER), header, request, result);
    }

    //重置密码
    public static void postResetPwdRequest(BaseHeader header, ResetPwdRequest request, IOkHttpResult result) {
        postJsonRequest(URLConstant.url(URLConstant.RESET_PWD), header, request, result);
    }

    //客服通道是否配置
    public static void getCasekefuChannelRequest(BaseHeader header, CasekefuInfoRequest request, IOkHttpResult result) {
        // The channel check and the info query share CasekefuInfoRequest and differ only by path.
        postJsonRequest(URLConstant.url(URLConstant.CASEKEFU_CHANNEL), header, request, result);
    }

    //客服信息
    public static void getCasekefuInfoRequest(BaseHeader header, CasekefuInfoRequest request, IOkHttpResult result) {
        postJsonRequest(URLConstant.url(URLConstant.CASEKEFU_INFO), header, request, result);
    }

    //身份证OCR
    public static void postOcrIdCardRequest(BaseHeader header, OcrIdCardRequest request, IOkHttpResult result) {
        postJsonRequest(URLConstant.url(URLConstant.OCR_IDCARD), header, request, result);
    }

    //身份证信息确认
    public static void postOcrIdCardSaveRequest(BaseHeader header, OcrIdCardSaveRequest request, IOkHttpResult result) {
        postJsonRequest(URLConstant.url(URLConstant.OCR_IDCARD_SAVE), header, request, result);
    }

    //活体人脸
    public static void postOcrLiveFaceRequest(BaseHeader header, OcrLiveFaceRequest request, IOkHttpResult result) {
        postJsonRequest(URLConstant.url(URLConstant.OCR_LIVE_FACE), header, request, result);
    }

    //活体人脸（腾讯）
    public static void postOcrLiveFaceRequestTencent(BaseHeader header, OcrLiveFaceRequest request, IOkHttpResult result) {
        postJsonRequest(URLConstant.url(URLConstant.OCR_LIVE_FACE_TENCENT), header, request, result);
    }

    //录音关联案件
    public static void postUserCaseRecordRequest(BaseHeader header, UserCaseRecordRequest request, IOkHttpResult result) {
        postJsonRequest(URLConstant.url(URLConstant.USER_CASE_RECORD), header, request, result);
    }

    //扫码支付下单
    public static void postQrcodeDetectRequest(BaseHeader header, CaseQrcodeDetectRequest request, IOkHttpResult result) {
        postJsonRequest(URLConstant.url(URLConstant.QRCODE_DETECT), header, request, result);
    }

    //扫码支付结果
    public static void getQrcodeResultRequest(BaseHeader header, CaseQrcodeResultRequest request, IOkHttpResult result) {
        postJsonRequest(URLConstant.url(URLConstant.QRCODE_RESULT), header, request, result);
    }

    //支付回单
    public static void getPayReceiptQueryRequest(BaseHeader header, CasePayReceiptQueryRequest request, IOkHttpResult result) {
        postJsonRequest(URLConstant.url(URLConstant.PAY_RECEIPT), header, request, result);
    }

    /**
     * 外访报告提交
     * @param isDecision 为 true 时提交到决策报告接口
     */
    public static void postVisitingReportCommitRequest(boolean isDecision, BaseHeader header, VisitReportCommitRequest request, IOkHttpResult result) {
        // Same request and header for both reports; only the endpoint path changes.
        String path = isDecision ? URLConstant.VISIT_REPORT_DECISION_COMMIT : URLConstant.VISIT_REPORT_COMMIT;
        postJsonRequest(URLConstant.url(path), header, request, result);
    }

    //服务商扫码
    public static void postQrcodeISPRequest(BaseHeader header, QrcodeISPRequest request, IOkHttpResult result) {
        postJsonRequest(URLConstant.url(URLConstant.QRCODE_ISP), header, request, result);
    }

    //PC扫码登录
    public static void postQrcodePCLoginRequest(BaseHeader header, QrcodePCLoginRequest request, IOkHttpResult result) {
        postJsonRequest(URLConstant.url(URLConstant.QRCODE_PC_LOGIN), header, request, result);
    }

    /**
     * 以 JSON 请求体 POST 请求对象，结果在主线程回调：
     * 2xx 且响应体不为空 -> onSuccess(响应文本)；网络异常 -> onFailure(null)；其他 -> onFailure(response)
     */
    static void postJsonRequest(String url, BaseHeader header, Object request, final IOkHttpResult result) {
        // A null request serializes to the text "null", which is then sent as the body.
        String json = newGson().toJson(request);

        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json));
        // A null header sends the request with no authentication headers at all.
        if (header != null) {
            // OkHttp 的 header(name, null) 会抛异常，未登录时 token/userId 为 null，直接不传
            if (header.userId != null) {
                builder.header(HEADER_USERID, header.userId);
            }
            if (header.token != null) {
                builder.header(HEADER_TOKEN, header.token);
            }
            // userId and token are skipped only when null, so empty strings are still sent, while
            // sign must also be non-empty.
            if (header.sign != null && header.sign.length() > 0) {
                builder.header(HEADER_SIGN, header.sign);
            }
        }

        // enqueue returns immediately; the callbacks run on OkHttp's worker threads.
        getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.println("请求异常" + call.request().url() + "," + e.getMessage());
                // Connection errors and timeouts arrive here and are reported with a null
                // response.
                dispatchFailure(result, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // 响应体在子线程读完，主线程只做回调
                if (!response.isSuccessful()) {
                    LogUtil.println("请求失败" + call.request().url() + "," + response.code());
                    // Closed before dispatch, so the callback receives a response whose status and
                    // headers can be read but whose body is no longer available.
                    response.close();
                    dispatchFailure(result, response);
                    return;
                }
                String body = null;
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        body = responseBody.string();
                    }
                } catch (IOException e) {
                    // A read error leaves body null, which sends this call down the failure path
                    // with the response.
                    e.printStackTrace();
                } finally {
                    // The finally block closes the response on both the success and the error
                    // path.
                    response.close();
                }
                if (body == null || body.length() == 0) {
                    // A 2xx reply with an empty body, such as 204, reaches onFailure with a
                    // response that reports success.
                    dispatchFailure(result, response);
                    return;
                }
                dispatchSuccess(result, body);
            }
        });
    }

    private static void dispatchSuccess(final IOkHttpResult result, final String body) {
        // post queues the callback even when already on the main thread, so the result is never
        // delivered synchronously.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                result.onSuccess(body);
            }
        });
    }

    private static void dispatchFailure(final IOkHttpResult result, final Response response) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                result.onFailure(response);
            }
        });
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls still share one client and its
     * connection pool.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            // OCR 等接口上传 Base64 图片，读写超时放宽一些
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Same lazy, locked creation; one Handler on the main looper serves every dispatch.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
