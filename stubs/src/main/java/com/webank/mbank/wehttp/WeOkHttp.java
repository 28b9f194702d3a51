// Stand-in for the WeBank http library's client (com.webank.mbank.wehttp.WeOkHttp), a small JSON
// client over okhttp3: post(url) makes a WeReq, whose execute(...) sends it and parses the reply
// with Gson. It calls exactly the URL it is given.
package com.webank.mbank.wehttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class WeOkHttp {

    private final WeConfig config = new WeConfig();

    public WeOkHttp() {
    }

    public WeConfig config() {
        return config;
    }

    /**
     * A POST request to url; give it a body with WeReq.bodyJson and send it with WeReq.execute.
     */
    public WeReq post(String url) {
        return new WeReq(this, url);
    }

    WeConfig getConfig() {
        return config;
    }

    OkHttpClient buildClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.readTimeout, TimeUnit.SECONDS)
                .writeTimeout(config.writeTimeout, TimeUnit.SECONDS)
                .build();
    }
}
