package com.quarivo.dtovue;

import java.io.File;

/**
 * 预览图片
 */
public class ParamAidPreviewPhoto extends VuePageParam {
    // 分隔符
    public String separator;
    // 以分号隔开的图片地址
    public String url;
    // 图片水印
    public String waters;
    // 本地文件
    public File file;
}
