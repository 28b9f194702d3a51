/*
 * Carries a login's token, phone, user and clerk IDs, name and audit flag, all strings defaulting
 * to null.
 */
package com.quarivo.dtovue;

public class ParamAidSaveLoginInfo extends VuePageParam {
    // 令牌
    public String token = null;
    // 手机号码
    public String mobile = null;
    // 借款人编号
    public String userId = null;
    // 是否审核用户
    public String isAuditUser = null;
    // 用户姓名
    public String userName = null;
    // 团队经理
    public String clerkId = null;
}
