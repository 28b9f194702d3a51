/*
 * Login result: mobile, token, user and clerk ids, user name, and isAuditUser, needSmsCode and
 * bound held as strings, all null at first.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.BaseBody;

public class LoginResponseBody extends BaseBody {
    public String mobile = null;
    public String token = null;
    public String userId = null;
    public String isAuditUser = null;
    public String needSmsCode = null;
    public String bound = null;
    public String userName = null;
    public String clerkId = null;
}
