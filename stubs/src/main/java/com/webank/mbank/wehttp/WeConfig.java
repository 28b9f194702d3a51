// Stand-in for the WeBank http library's client settings, returned by WeOkHttp.config():
// timeouts (seconds) and log level. The setters chain.
package com.webank.mbank.wehttp;

public class WeConfig {

    long connectTimeout = 10L;
    long readTimeout = 10L;
    long writeTimeout = 10L;
    WeLog.Level level = WeLog.Level.NONE;

    WeConfig() {
    }

    /**
     * Connect, read and write timeouts, in seconds.
     */
    public WeConfig timeout(long connectTimeout, long readTimeout, long writeTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        return this;
    }

    public WeConfig log(WeLog.Level level) {
        this.level = level == null ? WeLog.Level.NONE : level;
        return this;
    }
}
