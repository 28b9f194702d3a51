/*
 * SMS send reply: mobile, app id, number limit, a codeNeeded flag with a graphic code URL, and a
 * response code and message, all strings.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.BaseBody;

public class SendSmsResponseBody   extends BaseBody {
    public String appId;
    public String codeNeeded;
    public String graphicCodeUrl;
    public String mobile;
    public String numberLimit;
    public String responseCode;
    public String responseMsg;
}
