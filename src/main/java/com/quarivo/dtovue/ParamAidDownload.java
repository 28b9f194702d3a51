package com.quarivo.dtovue;

/**
 * Same fields as ParamAidPdfAgreement, but left without initializers, so null.
 */
public class ParamAidDownload extends VuePageParam {
    // 下载类型
    public String type;
    // 分享标题
    public String share;
    // 页面标题
    public String title;
    // 页面URL
    public String url;
    // 水印
    public String waters;
}
