package com.quarivo.dtovue;

/**
 * 签约进度查看本地协议
 */
public class ParamAidPdfAgreement extends VuePageParam {
    // 下载类型
    public String type = null;
    // 分享标题
    public String share = null;
    // 页面标题
    public String title = null;
    // 页面URL
    public String url = null;
    // 水印
    public String waters = null;
}
