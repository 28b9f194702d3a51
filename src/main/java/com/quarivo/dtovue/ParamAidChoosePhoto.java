package com.quarivo.dtovue;

/**
 * 选择相册
 */
public class ParamAidChoosePhoto extends VuePageParam {
    // all video image none:全部;图片;视频;
    public String type = null;
    // base64图片
    public String image = null;
    // 远程图片地址,即云端地址
    public String url = null;
    // 手机平台,Android 或 iOS 或 H5
    public String platform = null;
    // 服务器路径（网络地址）
    public String serverPath = null;
    // 附加标签
    public String tag = null;
}
