/*
 * API and H5 addresses; LydConstants picks HOST whenever dev mode is set.
 */
package com.quarivo.constants;

public class LydDevHost {
    //开发环境
    public static final String HOST = "http://203.0.113.10:8083/gateway";
    public static final String HOST_H5_URL = "http://203.0.113.10:8080";
}
