package com.quarivo.constants;

import com.quarivo.BuildConfig;

public class LydConstants {

    public static final boolean IS_DEV_MODE =  BuildConfig.IS_DEV_MODE;//是否是开发模式，是：接口请求开发地址
    public static final boolean IS_DEBUG_MODE =  BuildConfig.IS_DEBUG_MODE;//是否是调试模式

    public static final String HOST =
        IS_DEV_MODE ? LydDevHost.HOST : (IS_DEV_MODE || (IS_DEBUG_MODE) ?
                LydDebugHost.HOST : LydOfficeHost.HOST);

}
