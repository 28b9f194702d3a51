/*
 * Posts a GetFaceIdParam as a JSON body to the caller's url through the given WeOkHttp, and hands
 * the parsed GetFaceIdResponse to the caller's callback; the nested classes are the request body
 * and the response shape.
 */
package com.quarivo.borrower.activity.tencentocr.face;

import com.webank.mbank.wehttp.WeOkHttp;
import com.webank.mbank.wehttp.WeReq;

/**
 * 获取faceId：把参数以json POST到url，返回 {code, msg, result:{faceId}}，code为"0"表示成功
 */
public class GetFaceId {

    public static void requestExec(WeOkHttp http, String url, GetFaceIdParam param,
                                   WeReq.WeCallback<GetFaceIdResponse> callback) {
        http.post(url)
                .bodyJson(param)
                .execute(GetFaceIdResponse.class, callback);
    }

    public static class GetFaceIdParam {
        public String orderNo;
        public String webankAppId;
        public String version;
        public String userId;
        public String sign;
        public String name;
        public String idNo;
    }

    public static class GetFaceIdResponse {
        /**
         * 返回中没有code时为""(不是"0"，按失败处理)
         */
        public String code = "";
        public String msg;
        public Result result;
    }

    /**
     * Callers reach faceId through response.result, so they need to check result before reading
     * it.
     */
    public static class Result {
        public String faceId;
    }
}
