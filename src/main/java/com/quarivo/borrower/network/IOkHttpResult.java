package com.quarivo.borrower.network;

import android.support.annotation.Nullable;

import okhttp3.Response;

/**
 * 网络请求回调，两个方法都在主线程回调
 */
public interface IOkHttpResult {

    /**
     * HTTP 2xx 且有响应体时回调，参数为原始响应文本（JSON 信封），
     * 不判断信封里的 success，由调用方自己判断
     */
    void onSuccess(@Nullable String body);

    /**
     * 网络异常或 HTTP 非 2xx 时回调；网络异常时 response 为 null
     */
    void onFailure(@Nullable Response response);
}
