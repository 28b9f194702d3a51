// Stand-in for the WeBank http library's request (com.webank.mbank.wehttp.WeReq) and its callback
// WeReq.WeCallback. One request: a URL, optional headers and a JSON body. execute(type, callback)
// sends it on an okhttp3 thread and calls back on the main thread: onStart, then onSuccess with the
// reply parsed by Gson into type (HTTP 2xx) or onFailed, then onFinish.
package com.webank.mbank.wehttp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WeReq {

    private static final String TAG = "WeHttp";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** errCode of onFailed: the request could not be sent or no reply came (httpCode 0) */
    public static final int ERR_CODE_NETWORK = -1;
    /** errCode of onFailed: the server answered with a non-2xx http code */
    public static final int ERR_CODE_HTTP = -2;
    /** errCode of onFailed: the reply body is empty or is not JSON of the expected type */
    public static final int ERR_CODE_PARSE = -3;

    public interface WeCallback<T> {

        void onStart(WeReq request);

        void onFinish();

        void onFailed(WeReq request, int httpCode, int errCode, String errTip, IOException e);

        void onSuccess(WeReq request, T t);
    }

    private final WeOkHttp http;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String body = "{}";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    WeReq(WeOkHttp http, String url) {
        this.http = http;
        this.url = url;
    }

    /**
     * Adds a header; a null value leaves the header out.
     */
    public WeReq header(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
        return this;
    }

    /**
     * The request body: the object as JSON (Gson).
     */
    public WeReq bodyJson(Object object) {
        body = new Gson().toJson(object);
        return this;
    }

    public <T> void execute(final Class<T> type, final WeCallback<T> callback) {
        final boolean logBody = http.getConfig().level == WeLog.Level.BODY;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart(WeReq.this);
                }
            }
        });
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, body));
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            request = builder.build();
        } catch (RuntimeException e) {
            fail(callback, 0, ERR_CODE_NETWORK, "bad url: " + url, new IOException(e));
            return;
        }
        if (logBody) {
            Log.d(TAG, "--> POST " + url + " " + body);
        }
        http.buildClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (logBody) {
                    Log.d(TAG, "<-- failed " + url + " " + e);
                }
                fail(callback, 0, ERR_CODE_NETWORK, String.valueOf(e.getMessage()), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int httpCode = response.code();
                String text = null;
                try {
                    text = response.body() == null ? null : response.body().string();
                } catch (IOException e) {
                    fail(callback, httpCode, ERR_CODE_NETWORK, String.valueOf(e.getMessage()), e);
                    return;
                } finally {
                    response.close();
                }
                if (logBody) {
                    Log.d(TAG, "<-- " + httpCode + " " + url + " " + text);
                }
                if (!response.isSuccessful()) {
                    fail(callback, httpCode, ERR_CODE_HTTP, "http " + httpCode, null);
                    return;
                }
                final T result;
                try {
                    result = new Gson().fromJson(text, type);
                } catch (RuntimeException e) {
                    fail(callback, httpCode, ERR_CODE_PARSE, "bad reply: " + e.getMessage(), null);
                    return;
                }
                if (result == null) {
                    fail(callback, httpCode, ERR_CODE_PARSE, "empty reply", null);
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(WeReq.this, result);
                            callback.onFinish();
                        }
                    }
                });
            }
        });
    }

    private void fail(final WeCallback<?> callback, final int httpCode, final int errCode, final String errTip,
                      final IOException e) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(WeReq.this, httpCode, errCode, errTip, e);
                    callback.onFinish();
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
