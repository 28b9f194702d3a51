package com.quarivo.dtovue;

/**
 * 录音权限
 */
public class ParamAidRecordPermission extends VuePageParam {
    // 有无权限
    public String auth = null;
}
