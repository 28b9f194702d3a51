package com.quarivo.dtovue;

/**
 * 播放指定地址的视频文件
 */
public class ParamAidVideoPlay extends VuePageParam {
    // 文件类型
    public String type = null;
    // 视频时长
    public String duration = null;
    // 视频地址
    public String url = null;
    // 本地缩略图地址
    public String thumbnail = null;
    // 手机平台,Android 或 iOS 或 H5
    public String platform = null;
    // 附加标签
    public String tag = null;
}
