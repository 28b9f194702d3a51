package com.quarivo.dtovue;

/**
 * 位置信息
 */
public class ParamAidLbs extends VuePageParam {
    // ios或android
    public String type = null;
    // 经度
    public String lontitude = null;
    // 纬度
    public String latitude = null;
    // 省
    public String province = null;
    // 市
    public String city = null;
    // 区
    public String area = null;
    // 街道(级别都细化了,结果不能和省市区重复)
    public String street = null;
    // 加载时不显示遮罩
    public String notRequiredLoading = null;
}
