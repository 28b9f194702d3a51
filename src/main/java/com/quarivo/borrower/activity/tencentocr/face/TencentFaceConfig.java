/*
 * Gives the face verification endpoint URL and an order string, both fixed once when the interface
 * initializes, so the timestamp stays the same for the whole process.
 */
package com.quarivo.borrower.activity.tencentocr.face;

import com.quarivo.borrower.network.URLConstant;

/**
 * 人脸核身参数配置
 */
public  interface TencentFaceConfig {
    public static String url = URLConstant.url(URLConstant.OCR_TENCENT_FACEID);
    public static String order = "testReflect" + System.currentTimeMillis();
}
