package com.quarivo.borrower.activity.tencentocr.face;

/**
 * 人脸核身参数配置
 */
public  interface TencentFaceConfig {
    public static String url = "https://idasc.webank.com/api/server/getfaceid";
    /**
     * Evaluated once at class initialisation, so the value stays fixed for the process.
     */
    public static String order = "testReflect" + System.currentTimeMillis();
}
