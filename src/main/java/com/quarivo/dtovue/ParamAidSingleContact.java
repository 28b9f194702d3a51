package com.quarivo.dtovue;

/**
 * 单联系人
 */
public class ParamAidSingleContact extends VuePageParam {
    // 类型:mobile固定话机号码||record录音上传失败时的选项
    public String type = null;
    // 姓名
    public String name = null;
    // type==record时表示录音摘要,type==mobile时表示手机号码
    public String mobile = null;
    // 设备唯一标识符
    public String platform = null;
}
