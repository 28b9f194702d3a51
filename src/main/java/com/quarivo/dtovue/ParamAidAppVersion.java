package com.quarivo.dtovue;

/**
 * 获取App版本信息
 */
public class ParamAidAppVersion extends VuePageParam {
    // 版本号
    public String versionCode = null;
    // 版本名称
    public String versionName = null;
}
