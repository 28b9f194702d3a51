package com.quarivo.dtovue;

/**
 * 位置信息权限
 */
public class ParamAidLbsPermission extends VuePageParam {
    // 有无权限
    public String type = null;
    // 权限失败时是否自动引导设置权限 buildin:引导 none 否则
    public String auth = null;
}
