/*
 * Holds one conversation's unread-message count with its user, case and title.
 */
package com.quarivo.dtovue;

public class ParamAidChatUnreadMsgContent extends VuePageParam {
    // 融云账户Id
    public String userId = null;
    // 案件编号
    public String caseId = null;
    // 同一个案件下的未读消息条数
    public int unreadCount = 0;
    // 融云会话标题
    public String name = null;
}
