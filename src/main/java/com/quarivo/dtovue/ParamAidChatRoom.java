package com.quarivo.dtovue;

/**
 * 聊天室入口
 */
public class ParamAidChatRoom extends VuePageParam {
    // 案件编号
    public String caseId = null;
}
