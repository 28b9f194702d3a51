/*
 * Holds the OCR constants; as interface fields they are static final, so orderNo is fixed once at
 * initialization.
 */
package com.quarivo.borrower.activity.tencentocr.ocr;

public interface TencentOcrConfig {

    /**
     * 服务地址
     */
    String hostUrl = "https://ida.webank.com/";

    /**
     * 腾讯ocr appid
     */
    String appId = "YOUR_APP_ID";

    /**
     * 单号 每次认证不能相同
     */

    String orderNo = "ocr_orderNo"+System.currentTimeMillis();
}
