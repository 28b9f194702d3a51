/*
 * Picks the server base address once at class load: the quarivo.host system property wins;
 * otherwise dev mode, then debug mode, else release.
 */
package com.quarivo.constants;

import com.quarivo.BuildConfig;

public class LydConstants {

    public static final boolean IS_DEV_MODE =  BuildConfig.IS_DEV_MODE;//是否是开发模式，是：接口请求开发地址
    public static final boolean IS_DEBUG_MODE =  BuildConfig.IS_DEBUG_MODE;//是否是调试模式

    //可由系统属性 quarivo.host 指定服务端地址
    public static final String HOST = System.getProperty("quarivo.host",
        IS_DEV_MODE ? LydDevHost.HOST : (IS_DEBUG_MODE ?
                LydDebugHost.HOST : LydOfficeHost.HOST));

}
