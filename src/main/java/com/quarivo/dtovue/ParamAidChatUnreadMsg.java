package com.quarivo.dtovue;

import java.util.List;

/**
 * 聊天室未读消息
 */
public class ParamAidChatUnreadMsg extends VuePageParam {
    // 未读消息内容
    public List<ParamAidChatUnreadMsgContent> contents = null;
}
