package com.quarivo.dtovue;

/**
 * 回退出录音详情页
 */
public class ParamAidNavbackFromRecord extends VuePageParam {
    // 案件编号
    public String caseId = null;
}
